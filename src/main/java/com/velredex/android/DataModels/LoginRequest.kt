package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

/**
 * A phone number with its country code, for a password reset by phone.
 */
class LoginRequest(
    @JsonProperty("phone")
    var phone: String? = null,

    @JsonProperty("country_code")
    var country_code: String? = null
) {

    fun jsonBody(): RequestBody{
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
