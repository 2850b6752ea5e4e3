/*
 * Maps a user record to JSON and back in two ways: Jackson reads and writes it through the
 * @JsonProperty keys on fields and accessors, skipping nulls and the @JsonIgnore field, while
 * jsonBody serializes the fields directly with Gson into an OkHttp request body. toCreator copies
 * the identity fields into a new Creator. Every getter returns the stored object itself and every
 * setter stores what it is given, so any list handed out is the live one.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;
import com.velredex.android.DataModels.Requests.UserPropertyModel;
import com.velredex.android.DataModels.Requests.UserPurchaseModel;
import com.velredex.android.DataModels.Requests.UserSubscriptionModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The signed-in user as the server sends it, and another user's profile. Flags are boxed
 * Integers, 1 for on. settings is indexed by property type_id - 1. session_count is -1 for an
 * unlimited subscription. following and purchases start empty, since the app appends to them,
 * and the unread and pending counts start at 0, since the bottom bar adds them up.
 * Open to subclassing (AnonymousUser).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class User implements Serializable {
    /**
     * Boxed, so a profile missing the key holds null, and toCreator passes that null on unchanged.
     */
    @JsonProperty("user_id")
    private Integer user_id;
    @JsonProperty("email")
    private String email;
    /**
     * Kept apart from display_name as its own key; toCreator copies both, so a Creator gets
     * whichever is set.
     */
    @JsonProperty("name")
    private String name;
    @JsonProperty("display_name")
    private String display_name;
    @JsonProperty("avatar_url")
    private String avatar_url;
    @JsonProperty("location")
    private String location;
    @JsonProperty("advice")
    private String advice;
    @JsonProperty("memory")
    private String memory;
    @JsonProperty("lesson")
    private String lesson;
    /**
     * Stored apart from country_code; nothing in this class joins the two or checks them.
     */
    @JsonProperty("phone")
    private String phone;
    @JsonProperty("country_code")
    private String country_code;
    /**
     * Has no initializer, unlike following, so it stays null until a response or a setter fills
     * it.
     */
    @JsonProperty("categories")
    private List<Category> categories;
    /**
     * The empty default lasts only until setFollowing runs, because the setter stores whatever it
     * is given, null included, so code that reads this list cannot rule out null.
     */
    @JsonProperty("following")
    private List<Beat> following = new ArrayList<>();
    /**
     * A separate list from following and null until set.
     */
    @JsonProperty("beats")
    private List<Beat> beats;
    @JsonProperty("support")
    private List<Support> support;
    /**
     * Same default as following; setPurchases replaces the list object rather than adding to it,
     * so a list taken earlier from getPurchases no longer belongs to this user.
     */
    @JsonProperty("purchases")
    private List<UserPurchaseModel> purchases = new ArrayList<>();
    /**
     * Index i holds the property whose type_id is i + 1, so type_id 3 sits at index 2; the list is
     * null until set, and nothing here checks its order or length.
     */
    @JsonProperty("settings")
    private List<UserPropertyModel> settings;
    /**
     * Null when the response has no subscription object.
     */
    @JsonProperty("subscription")
    private UserSubscriptionModel subscription;
    /**
     * Writing flag == 1 unboxes the Integer and throws NullPointerException when the key was
     * absent; Integer.valueOf(1).equals(flag) gives false instead.
     */
    @JsonProperty("chat_enabled_flag")
    private Integer chat_enabled_flag;
    @JsonProperty("lyf_link_enabled_flag")
    private Integer lyf_link_enabled_flag;
    @JsonProperty("lyf_support_enabled_flag")
    private Integer lyf_support_enabled_flag;
    /**
     * A test such as count > 0 is false for -1 and would treat an unlimited subscription as having
     * no sessions, so the -1 case must be checked first.
     */
    @JsonProperty("session_count")
    private Integer session_count;
    /**
     * Null until set, so it needs the same null check before unboxing.
     */
    @JsonProperty("credit_count")
    private Integer credit_count;
    @JsonProperty("friend_status")
    private Integer friend_status;
    @JsonProperty("allow_friend_add_flag")
    private Integer allow_friend_add_flag;
    @JsonProperty("hide_age_restricted_flag")
    private Integer hide_age_restricted_flag;
    @JsonProperty("show_follows_flag")
    private Integer show_follows_flag;
    @JsonProperty("show_reactions_flag")
    private Integer show_reactions_flag;
    @JsonProperty("require_2fa_flag")
    private Integer require_2fa_flag;
    /**
     * A response without the key leaves 0, but an explicit null or
     * setUnread_notification_count(null) replaces it, so any sum must still guard against null.
     */
    @JsonProperty("unread_notification_count")
    private Integer unread_notification_count = 0;
    /**
     * Added to the unread count for the bottom bar: 3 unread and 2 pending give 5.
     */
    @JsonProperty("pending_friend_request_count")
    private Integer pending_friend_request_count = 0;
    // Client state only: true for the local user of an anonymous sign-in.
    @JsonIgnore
    private Boolean anonymous = false;

    @JsonProperty("user_id")
    public Integer getUserId() {
        return user_id;
    }

    @JsonProperty("user_id")
    public void setUserId(Integer user_id) {
        this.user_id = user_id;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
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

    @JsonProperty("avatar_url")
    public String getAvatarUrl() {
        return avatar_url;
    }

    @JsonProperty("avatar_url")
    public void setAvatarUrl(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    @JsonProperty("location")
    public String getLocation() {
        return location;
    }

    @JsonProperty("location")
    public void setLocation(String location) {
        this.location = location;
    }

    @JsonProperty("advice")
    public String getAdvice() {
        return advice;
    }

    @JsonProperty("advice")
    public void setAdvice(String advice) {
        this.advice = advice;
    }

    @JsonProperty("memory")
    public String getMemory() {
        return memory;
    }

    @JsonProperty("memory")
    public void setMemory(String memory) {
        this.memory = memory;
    }

    @JsonProperty("lesson")
    public String getLesson() {
        return lesson;
    }

    @JsonProperty("lesson")
    public void setLesson(String lesson) {
        this.lesson = lesson;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return phone;
    }

    @JsonProperty("phone")
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @JsonProperty("country_code")
    public String getCountry_code() {
        return country_code;
    }

    @JsonProperty("country_code")
    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    @JsonProperty("categories")
    public List<Category> getCategories() {
        return categories;
    }

    @JsonProperty("categories")
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    @JsonProperty("following")
    public List<Beat> getFollowing() {
        return following;
    }

    @JsonProperty("following")
    public void setFollowing(List<Beat> following) {
        this.following = following;
    }

    @JsonProperty("beats")
    public List<Beat> getBeats() {
        return beats;
    }

    @JsonProperty("beats")
    public void setBeats(List<Beat> beats) {
        this.beats = beats;
    }

    @JsonProperty("support")
    public List<Support> getSupport() {
        return support;
    }

    @JsonProperty("support")
    public void setSupport(List<Support> support) {
        this.support = support;
    }

    /**
     * Returns the stored list itself, so appending to the result changes this user directly.
     */
    @JsonProperty("purchases")
    public List<UserPurchaseModel> getPurchases() {
        return purchases;
    }

    @JsonProperty("purchases")
    public void setPurchases(List<UserPurchaseModel> purchases) {
        this.purchases = purchases;
    }

    @JsonProperty("settings")
    public List<UserPropertyModel> getSettings() {
        return settings;
    }

    /**
     * Stored as given; the type_id - 1 order is not checked here.
     */
    @JsonProperty("settings")
    public void setSettings(List<UserPropertyModel> settings) {
        this.settings = settings;
    }

    @JsonProperty("subscription")
    public UserSubscriptionModel getSubscription() {
        return subscription;
    }

    @JsonProperty("subscription")
    public void setSubscription(UserSubscriptionModel subscription) {
        this.subscription = subscription;
    }

    @JsonProperty("chat_enabled_flag")
    public Integer getChatEnabledFlag() {
        return chat_enabled_flag;
    }

    @JsonProperty("chat_enabled_flag")
    public void setChatEnabledFlag(Integer chat_enabled_flag) {
        this.chat_enabled_flag = chat_enabled_flag;
    }

    @JsonProperty("lyf_link_enabled_flag")
    public Integer getLyfLinkEnabledFlag() {
        return lyf_link_enabled_flag;
    }

    @JsonProperty("lyf_link_enabled_flag")
    public void setLyfLinkEnabledFlag(Integer lyf_link_enabled_flag) {
        this.lyf_link_enabled_flag = lyf_link_enabled_flag;
    }

    @JsonProperty("lyf_support_enabled_flag")
    public Integer getLyfSupportEnabledFlag() {
        return lyf_support_enabled_flag;
    }

    @JsonProperty("lyf_support_enabled_flag")
    public void setLyfSupportEnabledFlag(Integer lyf_support_enabled_flag) {
        this.lyf_support_enabled_flag = lyf_support_enabled_flag;
    }

    @JsonProperty("session_count")
    public Integer getSessionCount() {
        return session_count;
    }

    @JsonProperty("session_count")
    public void setSessionCount(Integer session_count) {
        this.session_count = session_count;
    }

    @JsonProperty("credit_count")
    public Integer getCreditCount() {
        return credit_count;
    }

    @JsonProperty("credit_count")
    public void setCreditCount(Integer credit_count) {
        this.credit_count = credit_count;
    }

    @JsonProperty("friend_status")
    public Integer getFriendStatus() {
        return friend_status;
    }

    @JsonProperty("friend_status")
    public void setFriendStatus(Integer friend_status) {
        this.friend_status = friend_status;
    }

    @JsonProperty("allow_friend_add_flag")
    public Integer getAllow_friend_add_flag() {
        return allow_friend_add_flag;
    }

    @JsonProperty("allow_friend_add_flag")
    public void setAllow_friend_add_flag(Integer allow_friend_add_flag) {
        this.allow_friend_add_flag = allow_friend_add_flag;
    }

    @JsonProperty("hide_age_restricted_flag")
    public Integer getHide_age_restricted_flag() {
        return hide_age_restricted_flag;
    }

    @JsonProperty("hide_age_restricted_flag")
    public void setHide_age_restricted_flag(Integer hide_age_restricted_flag) {
        this.hide_age_restricted_flag = hide_age_restricted_flag;
    }

    @JsonProperty("show_follows_flag")
    public Integer getShow_follows_flag() {
        return show_follows_flag;
    }

    @JsonProperty("show_follows_flag")
    public void setShow_follows_flag(Integer show_follows_flag) {
        this.show_follows_flag = show_follows_flag;
    }

    @JsonProperty("show_reactions_flag")
    public Integer getShow_reactions_flag() {
        return show_reactions_flag;
    }

    @JsonProperty("show_reactions_flag")
    public void setShow_reactions_flag(Integer show_reactions_flag) {
        this.show_reactions_flag = show_reactions_flag;
    }

    @JsonProperty("require_2fa_flag")
    public Integer getRequire_2fa_flag() {
        return require_2fa_flag;
    }

    @JsonProperty("require_2fa_flag")
    public void setRequire_2fa_flag(Integer require_2fa_flag) {
        this.require_2fa_flag = require_2fa_flag;
    }

    @JsonProperty("unread_notification_count")
    public Integer getUnread_notification_count() {
        return unread_notification_count;
    }

    @JsonProperty("unread_notification_count")
    public void setUnread_notification_count(Integer unread_notification_count) {
        this.unread_notification_count = unread_notification_count;
    }

    @JsonProperty("pending_friend_request_count")
    public Integer getPending_friend_request_count() {
        return pending_friend_request_count;
    }

    @JsonProperty("pending_friend_request_count")
    public void setPending_friend_request_count(Integer pending_friend_request_count) {
        this.pending_friend_request_count = pending_friend_request_count;
    }

    @JsonIgnore
    public Boolean getAnonymous() {
        return anonymous;
    }

    /**
     * Returns the boxed field, which can be null after setAnonymous(null); using it as an if
     * condition unboxes it and throws NullPointerException then.
     */
    @JsonIgnore
    public Boolean isAnonymous() {
        return anonymous;
    }

    /**
     * Jackson never calls this while reading JSON, so only app code sets the flag.
     */
    @JsonIgnore
    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
    }

    // The fields that a creator carries: id, avatar, name and display name.
    public Creator toCreator() {
        // Builds a new Creator on each call; the values copied are immutable Strings and Integers,
        // so later changes to this user do not reach it.
        Creator creator = new Creator();
        creator.setUserId(user_id);
        creator.setAvatarUrl(avatar_url);
        creator.setName(name);
        creator.setDisplayName(display_name);
        return creator;
    }

    // Keys come from the field names; null fields are left out.
    public RequestBody jsonBody() {
        // Gson does not read Jackson annotations: the keys are the Java field names, which match
        // the @JsonProperty names here, so renaming a field changes the key sent. A new Gson is
        // built on each call.
        String context = new Gson().toJson(this);
        // With the string-first create form, OkHttp encodes the text in the charset named in the
        // media type, UTF-8 here.
        return RequestBody.create(context, MediaType.parse("application/json; charset=utf-8"));
    }
}
