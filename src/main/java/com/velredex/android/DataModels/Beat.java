/*
 * Models one beat exchanged with the server. Jackson binds each field to its snake_case key when
 * reading and writing, while jsonBody uses Gson to turn the same object into a JSON request body.
 * Placeholder instances, marked by isEmptyState, can stand in for real beats, and
 * getEmptyStateBeats returns a fresh list of them. Counts, ids and flags are boxed Integers, so
 * any of them is null when its key is missing.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Null fields are skipped when Jackson writes. The listed keys are written first, in this order,
 * followed by display_description and has_unread_flag.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "beat_id",
        "name",
        "description",
        "banner_url",
        "permission_type_id",
        "anonymous_avatar_id",
        "post_count",
        "follower_count",
        "status_id",
        "featured_flag",
        "allow_comments_flag",
        "last_activity_date",
        "created_date",
        "creator",
        "categories",
})
public class Beat implements Serializable {
    @JsonProperty("beat_id")
    private String  beat_id;
    @JsonProperty("name")
    private String  name;
    // Both descriptions start as empty strings, so they are non-null when the key is absent from
    // the JSON. An explicit JSON null still replaces them through the setters.
    @JsonProperty("description")
    private String  description = "";
    @JsonProperty("display_description")
    private String  display_description = "";
    @JsonProperty("banner_url")
    private String  banner_url;
    @JsonProperty("permission_type_id")
    private Integer permission_type_id;
    @JsonProperty("anonymous_avatar_id")
    private Integer anonymous_avatar_id;
    @JsonProperty("post_count")
    private Integer post_count;
    @JsonProperty("follower_count")
    private Integer follower_count;
    @JsonProperty("status_id")
    private Integer status_id;
    @JsonProperty("featured_flag")
    private Integer featured_flag;
    @JsonProperty("allow_comments_flag")
    private Integer allow_comments_flag;
    @JsonProperty("has_unread_flag")
    private Integer has_unread_flag;
    // The dates default to 0 rather than null for the same reason. A caller that unboxes them gets
    // 0 when the server omits the key.
    @JsonProperty("last_activity_date")
    private Long    last_activity_date = 0L;
    @JsonProperty("created_date")
    private Long    created_date = 0L;
    // The list stays null, not empty, when the JSON has no categories key, so callers must check
    // for null before iterating.
    @JsonProperty("categories")
    private List<Category> categories = null;
    @JsonProperty("creator")
    private Creator creator;
    // This marker exists only on the client side and has no JSON annotation. It is false for beats
    // built by Jackson or by the no-argument constructor, and true for placeholders.
    private Boolean isEmptyState = false;

    // Jackson uses this no-argument constructor to create instances before it sets the fields.
    public Beat() {}

    // Builds a placeholder beat with isEmptyState set and every data field left at its default.
    public Beat(Boolean isEmptyState) {
        this.isEmptyState = true;
    }

    @JsonProperty("beat_id")
    public String getBeatId() {
        return beat_id;
    }

    @JsonProperty("beat_id")
    public void setBeatId(String beat_id) {
        this.beat_id = beat_id;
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

    @JsonProperty("banner_url")
    public String getBannerUrl() {
        return banner_url;
    }

    @JsonProperty("banner_url")
    public void setBannerUrl(String banner_url) {
        this.banner_url = banner_url;
    }

    @JsonProperty("permission_type_id")
    public Integer getPermissionTypeId() {
        return permission_type_id;
    }

    @JsonProperty("display_description")
    public String getDisplay_description() {
        return display_description;
    }

    @JsonProperty("display_description")
    public void setDisplay_description(String display_description) {
        this.display_description = display_description;
    }

    @JsonProperty("permission_type_id")
    public void setPermissionTypeId(Integer permission_type_id) {
        this.permission_type_id = permission_type_id;
    }

    @JsonProperty("anonymous_avatar_id")
    public Integer getAnonymousAvatarId() {
        return anonymous_avatar_id;
    }

    @JsonProperty("anonymous_avatar_id")
    public void setAnonymousAvatarId(Integer anonymous_avatar_id) {
        this.anonymous_avatar_id = anonymous_avatar_id;
    }

    @JsonProperty("post_count")
    public Integer getPostCount() {
        return post_count;
    }

    @JsonProperty("post_count")
    public void setPostCount(Integer post_count) {
        this.post_count = post_count;
    }

    @JsonProperty("follower_count")
    public Integer getFollowerCount() {
        return follower_count;
    }

    @JsonProperty("follower_count")
    public void setFollowerCount(Integer follower_count) {
        this.follower_count = follower_count;
    }

    @JsonProperty("status_id")
    public Integer getStatusId() {
        return status_id;
    }

    @JsonProperty("status_id")
    public void setStatusId(Integer status_id) {
        this.status_id = status_id;
    }

    @JsonProperty("featured_flag")
    public Integer getFeaturedFlag() {
        return featured_flag;
    }

    @JsonProperty("featured_flag")
    public void setFeaturedFlag(Integer featured_flag) {
        this.featured_flag = featured_flag;
    }

    @JsonProperty("allow_comments_flag")
    public Integer getAllowCommentsFlag() {
        return allow_comments_flag;
    }

    @JsonProperty("allow_comments_flag")
    public void setAllowCommentsFlag(Integer allow_comments_flag) {
        this.allow_comments_flag = allow_comments_flag;
    }

    @JsonProperty("has_unread_flag")
    public Integer getHas_unread_flag() {
        return has_unread_flag;
    }
    @JsonProperty("has_unread_flag")
    public void setHas_unread_flag(Integer has_unread_flag) {
        this.has_unread_flag= has_unread_flag;
    }


    @JsonProperty("last_activity_date")
    public Long getLastActivityDate() {
        return last_activity_date;
    }

    @JsonProperty("last_activity_date")
    public void setLastActivityDate(Long last_activity_date) {
        this.last_activity_date = last_activity_date;
    }

    @JsonProperty("created_date")
    public Long getCreatedDate() {
        return created_date;
    }

    @JsonProperty("created_date")
    public void setCreatedDate(Long created_date) {
        this.created_date = created_date;
    }

    @JsonProperty("creator")
    public Creator getCreator() {
        return creator;
    }

    @JsonProperty("creator")
    public void setCreator(Creator creator) {
        this.creator = creator;
    }

    // The creator's user id, for callers that open the creator's profile.
    @JsonIgnore
    public Integer getCreatorId() {
        // Returns null when no creator is set, so callers must handle a missing id. The JsonIgnore
        // above keeps this derived value out of Jackson reading and writing.
        return creator == null ? null : creator.getUserId();
    }

    @JsonProperty("categories")
    public List<Category> getCategories() {
        return categories;
    }

    @JsonProperty("categories")
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    // The flag is boxed, so it can return null after setEmptyState(null). Callers that unbox it
    // rely on the false default.
    public Boolean getEmptyState() {
        return isEmptyState;
    }

    public void setEmptyState(Boolean emptyState) {
        isEmptyState = emptyState;
    }

    // Builds a new mutable list of six placeholder beats on each call, so callers can change their
    // copy without affecting anyone else.
    public static List<Beat> getEmptyStateBeats() {
        List<Beat> beats = new ArrayList<>();
        beats.add(new Beat(true));
        beats.add(new Beat(true));
        beats.add(new Beat(true));
        beats.add(new Beat(true));
        beats.add(new Beat(true));
        beats.add(new Beat(true));
        return beats;
    }

    // Serialises with Gson instead of Jackson, so the Jackson annotations play no part here. The
    // keys are the Java field names, which match the snake_case keys for the data fields, and
    // isEmptyState is written as well. Gson omits null fields by default, and the body is sent as
    // UTF-8 JSON.
    public RequestBody jsonBody() {
        String context = new Gson().toJson(this);
        return RequestBody.create(context, MediaType.parse("application/json; charset=utf-8"));
    }
}
