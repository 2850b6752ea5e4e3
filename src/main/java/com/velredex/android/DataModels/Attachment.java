/*
 * Holds one attachment record that Jackson reads from or writes to JSON, with each field and
 * accessor bound to its snake_case key by annotations. The getters and setters carry the values.
 * toLocalAttachmentHolder copies a record into a LocalAttachmentHolder for local use.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * When Jackson writes this object it drops null fields. The four listed keys come first, in this
 * order, and name, thumbnail_url and description follow them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "attachment_id",
        "type_id",
        "url",
        "created_date"
})
public class Attachment implements Serializable
{

    // The id is kept as a String, unlike the Integer type_id, so it passes to the holder
    // unchanged.
    @JsonProperty("attachment_id")
    private String attachment_id;
    @JsonProperty("type_id")
    private Integer type_id;
    @JsonProperty("thumbnail_url")
    private String thumbnail_url;
    @JsonProperty("url")
    private String url;
    @JsonProperty("name")
    private String name;
    @JsonProperty("description")
    private String description;
    // The created date is a boxed Long, so it stays null when the key is missing from the JSON.
    @JsonProperty("created_date")
    private Long created_date;


    @JsonProperty("attachment_id")
    public String getAttachmentId() {
        return attachment_id;
    }

    @JsonProperty("attachment_id")
    public void setAttachmentId(String attachment_id) {
        this.attachment_id = attachment_id;
    }

    @JsonProperty("type_id")
    public Integer getTypeId() {
        return type_id;
    }

    @JsonProperty("type_id")
    public void setTypeId(Integer type_id) {
        this.type_id = type_id;
    }

    @JsonProperty("thumbnail_url")
    public String getThumbnailUrl() {
        return thumbnail_url;
    }

    @JsonProperty("thumbnail_url")
    public void setThumbnailUrl(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }

    @JsonProperty("created_date")
    public Long getCreatedDate() {
        return created_date;
    }

    @JsonProperty("created_date")
    public void setCreatedDate(Long created_date) {
        this.created_date = created_date;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    // Builds a holder from the record. name becomes the title, url the remote URI and
    // thumbnail_url the thumbnail URI, while the id, description and type_id keep their meaning.
    // created_date is not copied.
    public LocalAttachmentHolder toLocalAttachmentHolder() {
        LocalAttachmentHolder holder = new LocalAttachmentHolder();
        holder.attachment_id = attachment_id;
        holder.description = description;
        holder.title = name;
        holder.remoteUri = url;
        holder.thumbnailUri = thumbnail_url;
        // The holder is marked as successfully uploaded because it describes a record that already
        // has a remote URL.
        holder.isUploadedSuccessfully = true;
        holder.type_id = type_id;
        return holder;
    }
}
