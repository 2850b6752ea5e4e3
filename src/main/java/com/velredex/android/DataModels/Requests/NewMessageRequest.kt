/*
 * Builds the JSON body for posting a message: jsonBody serializes the instance's current fields
 * with Gson.
 */
package com.velredex.android.DataModels.Requests

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import com.velredex.android.DataModels.Attachment
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class NewMessageRequest{
    /**
     * Generated when the object is created, so each new request gets a fresh id while re-sending
     * the same object repeats it.
     */
    @JsonProperty("message_id")
    var message_id : String = UUID.randomUUID().toString()

    @JsonProperty("text")
    var text : String = ""

    /**
     * Gson omits null fields by default, so a message with no attachments is sent without an
     * attachments key.
     */
    @JsonProperty("attachments")
    var attachments: List<Attachment>? = null

    fun jsonBody(): RequestBody{
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
