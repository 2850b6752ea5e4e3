/*
 * Carries a user's public profile fields to and from JSON through Jackson, with each key bound on
 * the field and its accessors. full_name, is_top_user and profile_id are read and written but are
 * not in JsonPropertyOrder, so on output they come after the five listed keys. Any null field is
 * left out.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * The author of a beat, post, comment or message, and a mentioned or listed friend. Beat,
 * Comment and ChatThread are Serializable and hold creators, so this must be as well.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "user_id",
        "avatar_url",
        "name",
        "display_name",
        "anonymous_flag"
})
public class Creator implements Serializable {

    // All the numeric and flag fields are boxed, so a key missing from the JSON leaves null rather
    // than 0 or false.
    @JsonProperty("user_id")
    private Integer user_id;
    @JsonProperty("avatar_url")
    private String avatar_url;
    @JsonProperty("name")
    private String name;
    @JsonProperty("display_name")
    private String display_name;
    // full_name plays no part in getPublicFacingName, which returns only display_name or the fixed
    // word.
    @JsonProperty("full_name")
    private String full_name;
    // Stays null when the key is absent, and getPublicFacingName treats that null as not
    // anonymous.
    @JsonProperty("anonymous_flag")
    private Integer anonymous_flag;
    // A null here from a missing key throws if it is unboxed directly in a condition.
    @JsonProperty("is_top_user")
    private Boolean is_top_user;
    // profile_id is a key of its own, separate from user_id, and nothing in this class ties the
    // two together.
    @JsonProperty("profile_id")
    private Integer profile_id;

    // A positive anonymous_flag hides the name; a missing flag counts as not anonymous.
    public String getPublicFacingName() {
        // For example, a flag of 1 gives "Anonymous", while 0 or null gives display_name, which
        // may itself be null.
        if (anonymous_flag != null && anonymous_flag > 0)
            return "Anonymous";
        else
            return display_name;
    }

    @JsonProperty("user_id")
    public Integer getUserId() {
        return user_id;
    }

    @JsonProperty("user_id")
    public void setUserId(Integer user_id) {
        this.user_id = user_id;
    }

    @JsonProperty("avatar_url")
    public String getAvatarUrl() {
        return avatar_url;
    }

    @JsonProperty("avatar_url")
    public void setAvatarUrl(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("display_name")
    public String getDisplayName() {
        return display_name;
    }

    @JsonProperty("display_name")
    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }

    @JsonProperty("full_name")
    public String getFull_name() {
        return full_name;
    }

    @JsonProperty("full_name")
    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    @JsonProperty("anonymous_flag")
    public Integer getAnonymousFlag() {
        return anonymous_flag;
    }

    @JsonProperty("anonymous_flag")
    public void setAnonymousFlag(Integer anonymous_flag) {
        this.anonymous_flag = anonymous_flag;
    }

    // The same flag under its JSON name, for callers that read it that way.
    public Integer getAnonymous_flag() {
        return anonymous_flag;
    }

    @JsonProperty("is_top_user")
    public Boolean getIs_top_user() {
        return is_top_user;
    }

    @JsonProperty("is_top_user")
    public void setIs_top_user(Boolean is_top_user) {
        this.is_top_user = is_top_user;
    }

    @JsonProperty("profile_id")
    public Integer getProfile_id() {
        return profile_id;
    }

    @JsonProperty("profile_id")
    public void setProfile_id(Integer profile_id) {
        this.profile_id = profile_id;
    }
}
