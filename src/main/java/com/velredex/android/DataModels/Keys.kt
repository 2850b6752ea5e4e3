/*
 * Holds a pair of AWS credential strings decoded by Jackson and can send them back as a JSON body
 * under the same key names.
 */
package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class Keys() {
    @JsonProperty("aws_key")
    var aws_key: String? = null
    @JsonProperty("aws_secret")
    var aws_secret: String? = null

    fun jsonBody(): RequestBody = RequestBody.create(
        "application/json; charset=utf-8".toMediaTypeOrNull(), Gson().toJson(this))
}
