/*
 * Carries device details and request flags, and jsonBody turns the current field values into a
 * UTF-8 JSON OkHttp request body through Gson.
 */
package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class Device {

    @JsonProperty("token")
    var token: String? = null
    @JsonProperty("model")
    var model: String? = null
    @JsonProperty("os_version")
    var os_version: String? = null
    @JsonProperty("app_version")
    var app_version: String? = null
    @JsonProperty("type_id")
    var type_id: Int = 2
    @JsonProperty("resend")
    var resend: Int = 1
    @JsonProperty("method_id")
    var method_id: Int = 1

    /**
     * Gson ignores the Jackson tags and uses the field names, which already match the keys. By
     * Gson's default, string fields still null are left out.
     */
    fun jsonBody(): RequestBody {
        val json: String = Gson().toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
