/*
 * Holds three device tokens for Jackson and for jsonBody, which turns them into an OkHttp JSON
 * body through Gson. The tokens are independent, so a caller can set only some of them, and the
 * ones left null are omitted from the body.
 */
package com.velredex.android.DataModels.Requests;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The tokens that reach this device: its own push id, the Firebase instance id and the
 * notification token.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateMyDevice {
    @JsonProperty("device_token")
    private String device_token;
    @JsonProperty("firebase_token")
    private String firebase_token;
    @JsonProperty("notification_token")
    private String notification_token;

    @JsonProperty("device_token")
    public String getDeviceToken() {
        return device_token;
    }

    @JsonProperty("device_token")
    public void setDeviceToken(String device_token) {
        this.device_token = device_token;
    }

    @JsonProperty("firebase_token")
    public String getFirebaseToken() {
        return firebase_token;
    }

    @JsonProperty("firebase_token")
    public void setFirebaseToken(String firebase_token) {
        this.firebase_token = firebase_token;
    }

    @JsonProperty("notification_token")
    public String getNotificationToken() {
        return notification_token;
    }

    @JsonProperty("notification_token")
    public void setNotificationToken(String notification_token) {
        this.notification_token = notification_token;
    }

    // Keys come from the field names; null fields are left out.
    public RequestBody jsonBody() {
        // Gson reads the fields, not these accessors, so the camelCase method names never appear
        // in this body.
        String context = new Gson().toJson(this);
        return RequestBody.create(context, MediaType.parse("application/json; charset=utf-8"));
    }
}
