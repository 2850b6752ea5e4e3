/*
 * Maps one comment between JSON and Java through Jackson, using the snake_case key named on each
 * field and accessor. A comment can hold a tree: replies is a list of further Comment objects, and
 * parent_comment_id points back up. reply_count is a separate number that the class never compares
 * with the size of that list. A comment also carries attachments, reactions as Support entries
 * with a type and a count, mentioned creators, its creator and a reaction type id. Two public
 * flags keep local state that Jackson never reads or writes.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Null fields, including the lists that start null, are omitted from output. Keys missing from the
 * order list, such as beat_id, attachments, mentions and reply_count, are written after the listed
 * ones.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "comment_id",
        "post_id",
        "parent_comment_id",
        "text",
        "reactions",
        "replies",
        "creator",
        "created_date",
        "reaction_type_id"
})
public class Comment implements Serializable
{

    @JsonProperty("comment_id")
    private String comment_id;
    @JsonProperty("post_id")
    private String post_id;
    // Unlike the other ids in this class, this one is an Integer, not a String.
    @JsonProperty("beat_creator_id")
    private Integer beat_creator_id;
    @JsonProperty("beat_id")
    private String beat_id;
    @JsonProperty("parent_comment_id")
    private String parent_comment_id;
    @JsonProperty("text")
    private String text;
    // The explicit null matches the default, so with no attachments key the getter returns null,
    // not an empty list, and callers must check before iterating.
    @JsonProperty("attachments")
    private List<Attachment> attachments = null;
    @JsonProperty("reactions")
    private List<Support> reactions = null;
    // Nested comments are parsed recursively with this same class, so a reply can carry its own
    // replies to whatever depth the JSON has.
    @JsonProperty("replies")
    private List<Comment> replies = null;
    @JsonProperty("mentions")
    private List<Creator> mentions = null;
    @JsonProperty("creator")
    private Creator creator;
    @JsonProperty("created_date")
    private Long created_date;
    @JsonProperty("reaction_type_id")
    private Integer reaction_type_id;
    @JsonProperty("reply_count")
    private Integer reply_count;
    // Ignored by Jackson and starts true, but it is not transient, so Java serialization of the
    // comment still includes it and isExpanded.
    @JsonIgnore
    public Boolean isVisible = true;
    // Starts false for every new or parsed comment, because Jackson never sets it from JSON.
    @JsonIgnore
    public Boolean isExpanded = false;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("reply_count")
    public Integer getReply_count() {
        return reply_count;
    }

    @JsonProperty("reply_count")
    public void setReply_count(Integer reply_count) {
        this.reply_count = reply_count;
    }

    @JsonProperty("attachments")
    public List<Attachment> getAttachments() {
        return attachments;
    }

    @JsonProperty("attachments")
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    @JsonProperty("comment_id")
    public String getCommentId() {
        return comment_id;
    }

    @JsonProperty("comment_id")
    public void setCommentId(String comment_id) {
        this.comment_id = comment_id;
    }

    @JsonProperty("post_id")
    public String getPostId() {
        return post_id;
    }

    @JsonProperty("post_id")
    public void setPostId(String post_id) {
        this.post_id = post_id;
    }

    @JsonProperty("beat_creator_id")
    public Integer getBeatCreatorId() {
        return beat_creator_id;
    }

    @JsonProperty("beat_creator_id")
    public void setBeatCreatorId(Integer beat_creator_id) {
        this.beat_creator_id = beat_creator_id;
    }

    @JsonProperty("beat_id")
    public String getBeatId() {
        return beat_id;
    }

    @JsonProperty("beat_id")
    public void setBeatId(String beat_id) {
        this.beat_id = beat_id;
    }

    @JsonProperty("parent_comment_id")
    public String getParentCommentId() {
        return parent_comment_id;
    }

    @JsonProperty("parent_comment_id")
    public void setParentCommentId(String parent_comment_id) {
        this.parent_comment_id = parent_comment_id;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @JsonProperty("text")
    public void setText(String text) {
        this.text = text;
    }

    @JsonProperty("reactions")
    public List<Support> getReactions() {
        return reactions;
    }

    @JsonProperty("reactions")
    public void setReactions(List<Support> reactions) {
        this.reactions = reactions;
    }

    @JsonProperty("replies")
    public List<Comment> getReplies() {
        return replies;
    }

    @JsonProperty("replies")
    public void setReplies(List<Comment> replies) {
        this.replies = replies;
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

    @JsonProperty("reaction_type_id")
    public Integer getReactionTypeId() {
        return reaction_type_id;
    }

    @JsonProperty("mentions")
    public List<Creator> getMentions() { return mentions; }

    @JsonProperty("mentions")
    public void setMentions(List<Creator> mentions) { this.mentions = mentions; }

    @JsonProperty("reaction_type_id")
    public void setReactionTypeId(Integer reaction_type_id) {
        this.reaction_type_id = reaction_type_id;
    }

}
