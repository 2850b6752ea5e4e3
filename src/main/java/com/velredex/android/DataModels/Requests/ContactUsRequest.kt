/*
 * Builds a contact message body: jsonBody serializes the id, text and attachment list with a new
 * Gson, using field names as keys and skipping null fields, then wraps the result as UTF-8 JSON
 * for OkHttp.
 */
package com.velredex.android.DataModels.Requests

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import com.velredex.android.DataModels.Attachment

class ContactUsRequest{

    @JsonProperty("contactus_id")
    var contactus_id: String? = null

    @JsonProperty("text")
    var text: String? = null

    /**
     * Left null, and so out of the JSON, when nothing is attached.
     */
    @JsonProperty("attachments")
    var attachments: List<Attachment>? = null

    fun jsonBody(): RequestBody{
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
