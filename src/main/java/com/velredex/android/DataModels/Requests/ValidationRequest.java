package com.velredex.android.DataModels.Requests;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Asks whether a value is acceptable: type is "display_name", "password", "email" or "phone",
 * and country_code goes with a phone number.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ValidationRequest {
    @JsonProperty("type")
    private String type;
    @JsonProperty("value")
    private String value;
    @JsonProperty("country_code")
    private String country_code;

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    @JsonProperty("value")
    public void setValue(String value) {
        this.value = value;
    }

    @JsonProperty("country_code")
    public String getCountry_code() {
        return country_code;
    }

    @JsonProperty("country_code")
    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    // Keys come from the field names; null fields are left out.
    public RequestBody jsonBody() {
        String context = new Gson().toJson(this);
        return RequestBody.create(context, MediaType.parse("application/json; charset=utf-8"));
    }
}
