/*
 * Turns a chat-flag change into an OkHttp request body with a JSON content type.
 */
package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class ChatStatusChange {

    /**
     * 1 turns chat on for the user.
     */
    @JsonProperty("message_chat_enabled_flag")
    var message_chat_enabled_flag: Int? = null

    fun jsonBody(): RequestBody{
        // Gson ignores Jackson's JsonProperty and uses the field name, which matches the key here.
        // By default Gson leaves a null flag out of the JSON.
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
