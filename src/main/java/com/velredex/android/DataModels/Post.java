/*
 * Binds one post to its JSON through Jackson: each field, getter and setter carries the same
 * snake_case key, and null fields are dropped on output. Lists start null, so a response without
 * the key leaves the field null rather than empty, and callers must null-check before iterating.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.List;

/**
 * A post in a beat. Intent extras carry it, so it and everything it holds must be Serializable.
 * support lists the reaction counts by type; support_type_id is the viewer's own reaction, 0 for
 * none.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "post_id",
        "beat_id",
        "text",
        "attachments",
        "support",
        "support_type_id",
        "comment_count",
        "comments",
        "creator",
        "created_date"
})
public class Post implements Serializable {

    @JsonProperty("post_id")
    private String post_id;
    @JsonProperty("beat_id")
    private String beat_id;
    // A separate key from beat_id and not in the JsonPropertyOrder list, so Jackson writes it
    // after all the listed keys.
    @JsonProperty("beat")
    private Beat beat;
    @JsonProperty("text")
    private String text;
    // Null by default, so with NON_NULL a post without attachments writes no attachments key at
    // all, while an empty list would write [].
    @JsonProperty("attachments")
    private List<Attachment> attachments = null;
    @JsonProperty("support")
    private List<Support> support = null;
    // Boxed so a missing key stays null, which is not the same as 0; comparing it as an int
    // unboxes it and throws NullPointerException on null.
    @JsonProperty("support_type_id")
    private Integer support_type_id;
    // Not derived from comments: nothing here keeps it equal to comments.size(), so a post can
    // hold a count of 12 with only 3 comments loaded.
    @JsonProperty("comment_count")
    private Integer comment_count;
    @JsonProperty("comments")
    private List<Comment> comments = null;
    @JsonProperty("creator")
    private Creator creator;
    // Boxed Long, so check for null before unboxing it to long.
    @JsonProperty("created_date")
    private Long created_date;
    // Client state only: whether the long text is shown in full.
    @JsonIgnore
    public Boolean isExpanded = false;

    // The getter has a camelCase name, so without its own @JsonProperty Jackson would derive a
    // second postId key; the mark merges it with the field's post_id.
    @JsonProperty("post_id")
    public String getPostId() {
        return post_id;
    }

    @JsonProperty("post_id")
    public void setPostId(String post_id) {
        this.post_id = post_id;
    }

    @JsonProperty("beat_id")
    public String getBeatId() {
        return beat_id;
    }

    @JsonProperty("beat_id")
    public void setBeatId(String beat_id) {
        this.beat_id = beat_id;
    }

    @JsonProperty("beat")
    public Beat getBeat() {
        return beat;
    }

    @JsonProperty("beat")
    public void setBeat(Beat beat) {
        this.beat = beat;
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

    @JsonProperty("support")
    public List<Support> getSupport() {
        return support;
    }

    @JsonProperty("support")
    public void setSupport(List<Support> support) {
        this.support = support;
    }

    @JsonProperty("support_type_id")
    public Integer getSupportTypeId() {
        return support_type_id;
    }

    @JsonProperty("support_type_id")
    public void setSupportTypeId(Integer support_type_id) {
        this.support_type_id = support_type_id;
    }

    @JsonProperty("comment_count")
    public Integer getCommentCount() {
        return comment_count;
    }

    @JsonProperty("comment_count")
    public void setCommentCount(Integer comment_count) {
        this.comment_count = comment_count;
    }

    @JsonProperty("comments")
    public List<Comment> getComments() {
        return comments;
    }

    @JsonProperty("comments")
    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    @JsonProperty("creator")
    public Creator getCreator() {
        return creator;
    }

    @JsonProperty("creator")
    public void setCreator(Creator creator) {
        this.creator = creator;
    }

    @JsonProperty("created_date")
    public Long getCreatedDate() {
        return created_date;
    }

    @JsonProperty("created_date")
    public void setCreatedDate(Long created_date) {
        this.created_date = created_date;
    }
}
