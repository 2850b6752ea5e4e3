/*
 * Maps one chat message to and from JSON through Jackson, with each field bound to its snake_case
 * key on the field, its getter and its setter. When written out, keys follow the listed order and
 * any null field is left out.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.List;

/**
 * A chat message. text is the AES ciphertext as the server stores it; date is epoch milliseconds,
 * 0 for a placeholder. ChatThread holds its last message and is Serializable, so this is too.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "message_id",
        "text",
        "date",
        "creator",
        "attachments"
})
public class ChatMessage implements Serializable {

    @JsonProperty("message_id")
    private String message_id;
    @JsonProperty("text")
    private String text;
    // If the JSON has no date key, no setter call replaces this 0, so the date stays 0. Because 0
    // is not null, NON_NULL still writes it back out.
    @JsonProperty("date")
    private Long date = 0L;
    @JsonProperty("creator")
    private Creator creator;
    // Stays null when no attachments key arrives, so callers must check for null rather than
    // expect an empty list. NON_NULL then omits the key on output.
    @JsonProperty("attachments")
    private List<Attachment> attachments = null;

    @JsonProperty("message_id")
    public String getMessageId() {
        return message_id;
    }

    @JsonProperty("message_id")
    public void setMessageId(String message_id) {
        this.message_id = message_id;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @JsonProperty("text")
    public void setText(String text) {
        this.text = text;
    }

    // The date is a boxed Long, so a null passed to setDate comes back here, and unboxing it to
    // long throws.
    @JsonProperty("date")
    public Long getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(Long date) {
        this.date = date;
    }

    @JsonProperty("creator")
    public Creator getCreator() {
        return creator;
    }

    @JsonProperty("creator")
    public void setCreator(Creator creator) {
        this.creator = creator;
    }

    @JsonProperty("attachments")
    public List<Attachment> getAttachments() {
        return attachments;
    }

    @JsonProperty("attachments")
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
