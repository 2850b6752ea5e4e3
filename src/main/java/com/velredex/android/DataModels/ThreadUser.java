/*
 * Describes one member of a chat thread as Jackson reads it, with an anonymous flag that decides
 * how much of the member is shown. getPublicFacingName and createBasicUser both test that flag
 * first. A positive value hides the display name and blocks building a User; otherwise the stored
 * fields pass through.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "user_id",
        "avatar_url",
        "name",
        "display_name",
        "anonymous_flag"
})
public class ThreadUser implements Serializable {

    @JsonProperty("user_id")
    private Integer user_id;
    // Starts non-null, so NON_NULL still writes it when it was never set, while a JSON null
    // replaces it with null.
    @JsonProperty("avatar_url")
    private String avatar_url = "";
    @JsonProperty("name")
    private String name;
    @JsonProperty("display_name")
    private String display_name;
    @JsonProperty("anonymous_flag")
    private Integer anonymous_flag;
    @JsonProperty("identity_shared_flag")
    private Integer identity_shared_flag;
    @JsonProperty("friend_status_id")
    private Integer friend_status_id;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Unboxes anonymous_flag, so a null flag throws NullPointerException. With flag 1 the result
    // is "Anonymous", and with 0 it is display_name, which may itself be null.
    public String getPublicFacingName()
    {
        if(anonymous_flag > 0)
            return "Anonymous";
        else
            return display_name;
    }

    // Returns null for an anonymous member, so callers must check. Otherwise it copies only the
    // id, avatar, name and display name into a new User, leaving identity_shared_flag and
    // friend_status_id behind. A null flag throws, as in getPublicFacingName.
    public User createBasicUser()
    {
        if(anonymous_flag > 0)
            return null;
        else
        {
            User user = new User();
            user.setUserId(user_id);
            user.setAvatarUrl(avatar_url);
            user.setName(name);
            user.setDisplayName(display_name);
            return user;
        }
    }

    @JsonProperty("friend_status_id")
    public Integer getFriend_status_id() {
        return friend_status_id;
    }

    @JsonProperty("friend_status_id")
    public void setFriend_status_id(Integer friend_status_id) {
        this.friend_status_id = friend_status_id;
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
    public void setAvatarUrl(String template) {
        this.avatar_url = template;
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

    @JsonProperty("anonymous_flag")
    public Integer getAnonymousFlag() {
        return anonymous_flag;
    }

    @JsonProperty("anonymous_flag")
    public void setAnonymousFlag(Integer anonymous_flag) { this.anonymous_flag = anonymous_flag; }

    @JsonProperty("identity_shared_flag")
    public Integer getIdentity_shared_flag() {
        return identity_shared_flag;
    }

    @JsonProperty("identity_shared_flag")
    public void setIdentity_shared_flag(Integer identity_shared_flag) {
        this.identity_shared_flag = identity_shared_flag;
    }
}
