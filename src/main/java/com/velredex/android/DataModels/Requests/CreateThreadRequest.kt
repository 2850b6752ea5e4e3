/*
 * Serializes the two keys and the participant list with a new Gson into a UTF-8 JSON OkHttp body,
 * taking keys from the field names and leaving nulls out.
 */
package com.velredex.android.DataModels.Requests

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import com.velredex.android.DataModels.Creator

/**
 * The two Base64 keys of the new thread's message encryption, and its participants.
 */
class CreateThreadRequest{

    @JsonProperty("public_key")
    var public_key: String? = null

    @JsonProperty("encoded_key")
    var encoded_key: String? = null

    /**
     * Each Creator is written from its own fields; an empty list still sends "users":[].
     */
    @JsonProperty("users")
    var users: List<Creator>? = null

    fun jsonBody(): RequestBody{
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
