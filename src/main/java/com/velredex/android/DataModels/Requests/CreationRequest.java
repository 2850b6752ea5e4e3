/*
 * Holds the sign-up fields for Jackson and for jsonBody, which serializes them through Gson and
 * wraps them as an OkHttp JSON body. The field names equal the @JsonProperty keys, so both paths
 * produce the same snake_case keys.
 */
package com.velredex.android.DataModels.Requests;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A new account. password is empty for Google and Facebook sign-ups; birth_date is epoch
 * milliseconds.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreationRequest {
    @JsonProperty("display_name")
    private String display_name;
    @JsonProperty("email")
    private String email;
    @JsonProperty("password")
    private String password;
    /**
     * Left null, the key is omitted, so a sign-up without it sends no firebase_id at all.
     */
    @JsonProperty("firebase_id")
    private String firebase_id;
    /**
     * Boxed, so an unset date is left out instead of being sent as 0; one day is 86400000
     * milliseconds, so a value given in seconds would be 1000 times too small.
     */
    @JsonProperty("birth_date")
    private Long birth_date;

    @JsonProperty("display_name")
    public String getDisplay_name() {
        return display_name;
    }

    @JsonProperty("display_name")
    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty("password")
    public String getPassword() {
        return password;
    }

    @JsonProperty("password")
    public void setPassword(String password) {
        this.password = password;
    }

    @JsonProperty("firebase_id")
    public String getFirebase_id() {
        return firebase_id;
    }

    @JsonProperty("firebase_id")
    public void setFirebase_id(String firebase_id) {
        this.firebase_id = firebase_id;
    }

    @JsonProperty("birth_date")
    public Long getBirth_date() {
        return birth_date;
    }

    @JsonProperty("birth_date")
    public void setBirth_date(Long birth_date) {
        this.birth_date = birth_date;
    }

    // Keys come from the field names; null fields are left out.
    public RequestBody jsonBody() {
        // Gson does not read the @JsonProperty marks, so renaming a field changes the key sent
        // here but not the key Jackson uses.
        String context = new Gson().toJson(this);
        // MediaType.parse returns null only for a malformed string; this literal parses, so the
        // body carries the JSON type with UTF-8.
        return RequestBody.create(context, MediaType.parse("application/json; charset=utf-8"));
    }
}
