/*
 * Maps one chat thread between JSON and Java through Jackson, and each private field, getter and
 * setter carry the same @JsonProperty name, so both reading and writing use the snake_case keys.
 * Null fields are left out of output. The listed keys are written first, in the order given, and
 * expired_flag, has_replies_flag, users, queue_position, creator, text and reply_to follow them. A
 * thread nests other models: its users as ThreadUser entries, a last message and a reply_to
 * message as ChatMessage, plus a Category and a Creator. The accessors only store and return
 * values, with no checks or defaults.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.List;

/**
 * Applies to every property, so a null value, including a date or flag that was never set, is
 * omitted from serialized JSON rather than written as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
       "thread_id",
       "type_id",
       "public_key",
       "encoded_key",
       "status_id",
       "expiration_date",
       "created_date",
       "identity_shared_flag",
       "last_read_date",
       "category",
       "last_message"
})
public class ChatThread implements Serializable
{

    // Both getThreadId and getId read this value, and getId is hidden from Jackson, so the value
    // is written only once, under thread_id.
    @JsonProperty("thread_id")
    private String thread_id;
    @JsonProperty("public_key")
    private String public_key;
    @JsonProperty("encoded_key")
    private String encoded_key;
    // Boxed, so an absent key stays null instead of 0, and callers that unbox it or compare it
    // with == must handle null.
    @JsonProperty("type_id")
    private Integer type_id;
    @JsonProperty("status_id")
    private Integer status_id;
    // Flags are held as Integer, so a test reads a number, and a missing key leaves null rather
    // than false.
    @JsonProperty("expired_flag")
    private Integer expired_flag;
    @JsonProperty("has_replies_flag")
    private Integer has_replies_flag;
    // Dates are kept as Long exactly as they arrive, and this class does no conversion, so the
    // unit is whatever the JSON sends.
    @JsonProperty("expiration_date")
    private Long expiration_date;
    @JsonProperty("created_date")
    private Long created_date;
    @JsonProperty("identity_shared_flag")
    private Integer identity_shared_flag;
    @JsonProperty("last_read_date")
    private Long last_read_date;
    @JsonProperty("category")
    private Category category;
    // Java serialization of a thread also writes this list and the other nested models, so each of
    // their types must itself be Serializable.
    @JsonProperty("users")
    private List<ThreadUser> users;
    @JsonProperty("last_message")
    private ChatMessage last_message;
    @JsonProperty("queue_position")
    private Integer queue_position;
    @JsonProperty("creator")
    private Creator creator;
    @JsonProperty("text")
    private String text;
    // Held apart from last_message, and unlike last_message it is not in the property order, so
    // when set it is written after the listed keys.
    @JsonProperty("reply_to")
    private ChatMessage reply_to;

    @JsonProperty("thread_id")
    public String getThreadId() {
        return thread_id;
    }

    @JsonProperty("thread_id")
    public void setThreadId(String thread_id) {
        this.thread_id = thread_id;
    }

    // The same thread id, for callers that name it id.
    @JsonIgnore
    public String getId() {
        return thread_id;
    }

    @JsonProperty("type_id")
    public Integer getTypeId() {
        return type_id;
    }

    @JsonProperty("type_id")
    public void setTypeId(Integer type_id) {
        this.type_id = type_id;
    }

    @JsonProperty("public_key")
    public String getPublicKey() {
        return public_key;
    }

    @JsonProperty("public_key")
    public void setPublicKey(String public_key) { this.public_key = public_key; }

    @JsonProperty("encoded_key")
    public String getEncodedKey() {
        return encoded_key;
    }

    @JsonProperty("encoded_key")
    public void setEncodedKey(String encoded_key) { this.encoded_key = encoded_key; }

    @JsonProperty("status_id")
    public Integer getStatusId() {
        return status_id;
    }

    @JsonProperty("status_id")
    public void setStatusId(Integer status_id) { this.status_id = status_id; }

    @JsonProperty("expired_flag")
    public Integer getExpired_flag() {
        return expired_flag;
    }

    @JsonProperty("expired_flag")
    public void setExpired_flag(Integer expired_flag) {
        this.expired_flag = expired_flag;
    }

    @JsonProperty("queue_position")
    public Integer getQueue_position() {
        return queue_position;
    }

    @JsonProperty("queue_position")
    public void setQueue_position(Integer queue_position) {
        this.queue_position = queue_position;
    }

    @JsonProperty("expiration_date")
    public Long getExpirationDate() {
        return expiration_date;
    }

    @JsonProperty("expiration_date")
    public void setExpirationDate(Long expiration_date) { this.expiration_date = expiration_date; }

    @JsonProperty("created_date")
    public Long getCreatedDate() {
        return created_date;
    }

    @JsonProperty("created_date")
    public void setCreatedDate(Long created_date) {
        this.created_date = created_date;
    }

    @JsonProperty("identity_shared_flag")
    public Integer getIdentitySharedFlag() {
        return identity_shared_flag;
    }

    @JsonProperty("identity_shared_flag")
    public void setIdentitySharedFlag(Integer identity_shared_flag) {
        this.identity_shared_flag = identity_shared_flag;
    }

    @JsonProperty("has_replies_flag")
    public Integer getHas_replies_flag() {
        return has_replies_flag;
    }

    @JsonProperty("has_replies_flag")
    public void setHas_replies_flag(Integer has_replies_flag) {
        this.has_replies_flag = has_replies_flag;
    }

    @JsonProperty("last_read_date")
    public Long getLastReadDate() {
        return last_read_date;
    }

    @JsonProperty("last_read_date")
    public void setLastReadDate(Long last_read_date) {
        this.last_read_date = last_read_date;
    }

    @JsonProperty("category")
    public Category getCategory() {
        return category;
    }

    // Returns null when the JSON had no users key, since nothing replaces it with an empty list.
    // The list is the stored one, not a copy, so edits through it change this thread.
    @JsonProperty("users")
    public List<ThreadUser> getUsers() {
        return users;
    }

    @JsonProperty("users")
    public void setUsers(List<ThreadUser> users) {
        this.users = users;
    }

    @JsonProperty("category")
    public void setCategory(Category user) { this.category = user; }

    @JsonProperty("last_message")
    public ChatMessage getLastMessage() {
        return last_message;
    }

    @JsonProperty("last_message")
    public void setLastMessage(ChatMessage last_message) { this.last_message = last_message; }

    @JsonProperty("creator")
    public Creator getCreator() {
        return creator;
    }

    @JsonProperty("creator")
    public void setCreator(Creator creator) { this.creator = creator; }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @JsonProperty("text")
    public void setText(String text) { this.text = text; }

    @JsonProperty("reply_to")
    public ChatMessage getReply_to() {
        return reply_to;
    }

    @JsonProperty("reply_to")
    public void setReply_to(ChatMessage reply_to) { this.reply_to = reply_to; }

}
