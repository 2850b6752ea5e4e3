package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to a sign-in or account creation: the token to sign in with and the user.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoginResponseJava {

    @JsonProperty("token")
    private String token;
    @JsonProperty("user")
    private User user;

    @JsonProperty("token")
    public String getToken() {
        return token;
    }

    @JsonProperty("token")
    public void setToken(String token) {
        this.token = token;
    }

    @JsonProperty("user")
    public User getUser() {
        return user;
    }

    @JsonProperty("user")
    public void setUser(User user) {
        this.user = user;
    }
}
