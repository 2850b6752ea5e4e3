/*
 * Maps one notification from JSON: ids, a message, viewed and read flags, and three dates. It also
 * holds nested User, Beat, Post, Comment and ChatThread models, and any of them is null when its
 * key is absent. Unlike most of the other models here, it sets no inclusion rule or property
 * order, so null handling and key order follow the mapper's defaults. Besides the plain accessors,
 * one method writes through to the nested user rather than to a field of its own.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Notification {
    @JsonProperty("notification_id")
    private Integer notification_id;
    @JsonProperty("type_id")
    private Integer type_id;
    @JsonProperty("message")
    private String message;
    /**
     * Viewed and read are kept as two separate numeric flags, and read_date is its own field, and
     * no method here keeps the three consistent with each other.
     */
    @JsonProperty("viewed_flag")
    private Integer viewed_flag;
    @JsonProperty("read_flag")
    private Integer read_flag;
    @JsonProperty("read_date")
    private Long read_date;
    @JsonProperty("modified_date")
    private Long modified_date;
    @JsonProperty("created_date")
    private Long created_date;
    @JsonProperty("user")
    private User user;
    @JsonProperty("beat")
    private Beat beat;
    @JsonProperty("post")
    private Post post;
    @JsonProperty("comment")
    private Comment comment;
    @JsonProperty("thread")
    private ChatThread thread;

    @JsonProperty("notification_id")
    public Integer getNotification_id() {
        return notification_id;
    }

    @JsonProperty("notification_id")
    public void setNotification_id(Integer notification_id) { this.notification_id = notification_id; }

    @JsonProperty("type_id")
    public Integer getType_id() {
        return type_id;
    }

    @JsonProperty("type_id")
    public void setType_id(Integer type_id) { this.type_id = type_id; }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(String message) { this.message = message; }

    @JsonProperty("viewed_flag")
    public Integer getViewed_flag() {
        return viewed_flag;
    }

    @JsonProperty("viewed_flag")
    public void setViewed_flag(Integer viewed_flag) { this.viewed_flag = viewed_flag; }

    @JsonProperty("read_flag")
    public Integer getRead_flag() {
        return read_flag;
    }

    @JsonProperty("read_flag")
    public void setRead_flag(Integer read_flag) { this.read_flag = read_flag; }

    @JsonProperty("read_date")
    public Long getRead_date() {
        return read_date;
    }

    @JsonProperty("read_date")
    public void setRead_date(Long read_date) { this.read_date = read_date; }

    @JsonProperty("modified_date")
    public Long getModified_date() {
        return modified_date;
    }

    @JsonProperty("modified_date")
    public void setModified_date(Long modified_date) { this.modified_date = modified_date; }

    @JsonProperty("created_date")
    public Long getCreated_date() {
        return created_date;
    }

    @JsonProperty("created_date")
    public void setCreated_date(Long created_date) {
        this.created_date = created_date;
    }

    @JsonProperty("user")
    public User getUser() {
        return user;
    }

    /**
     * Replacing the user also changes which object setFriendStatus below updates. That method
     * needs a user set first and throws NullPointerException while user is null.
     */
    @JsonProperty("user")
    public void setUser(User user) { this.user = user; }

    // The friend status of the request is the status of its user, so rows that read
    // user.friendStatus see the change.
    public void setFriendStatus(Integer friendStatus) { user.setFriendStatus(friendStatus); }

    @JsonProperty("beat")
    public Beat getBeat() {
        return beat;
    }

    @JsonProperty("beat")
    public void setBeat(Beat beat) { this.beat = beat; }

    @JsonProperty("post")
    public Post getPost() {
        return post;
    }

    @JsonProperty("post")
    public void setPost(Post post) { this.post = post; }

    @JsonProperty("comment")
    public Comment getComment() {
        return comment;
    }

    @JsonProperty("comment")
    public void setComment(Comment comment) { this.comment = comment; }

    @JsonProperty("thread")
    public ChatThread getThread() {
        return thread;
    }

    @JsonProperty("thread")
    public void setThread(ChatThread thread) { this.thread = thread; }
}
