/*
 * Holds a post to send and serializes it two ways: Jackson uses the @JsonProperty marks, and
 * jsonBody uses Gson to build an OkHttp JSON body. Both produce the same snake_case keys because
 * the field names match the annotations.
 */
package com.velredex.android.DataModels.Requests;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;
import com.velredex.android.DataModels.Attachment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A new or edited post. attachments starts empty, so callers add to it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreatePostRequest {
    @JsonProperty("post_id")
    private String post_id;
    @JsonProperty("text")
    private String text;
    /**
     * setAttachments can replace this list with null; Gson then leaves the key out, while an empty
     * list writes "attachments":[].
     */
    @JsonProperty("attachments")
    private List<Attachment> attachments = new ArrayList<>();

    @JsonProperty("post_id")
    public String getPost_id() {
        return post_id;
    }

    @JsonProperty("post_id")
    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @JsonProperty("text")
    public void setText(String text) {
        this.text = text;
    }

    @JsonProperty("attachments")
    public List<Attachment> getAttachments() {
        return attachments;
    }

    @JsonProperty("attachments")
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    // Keys come from the field names; null fields are left out.
    public RequestBody jsonBody() {
        // A new Gson is built on each call, so calls share no settings or state.
        String context = new Gson().toJson(this);
        return RequestBody.create(context, MediaType.parse("application/json; charset=utf-8"));
    }
}
