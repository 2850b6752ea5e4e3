/*
 * Builds a new comment body with Gson: keys are the field names and null fields are dropped, so a
 * top-level comment sends no reply_id. The lists are written element by element from each
 * Attachment's and Creator's fields.
 */
package com.velredex.android.DataModels.Requests

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.Creator

class CreateCommentRequest{

    @JsonProperty("comment_id")
    var comment_id: String? = null

    /**
     * The comment this one replies to; null for a comment on the post itself.
     */
    @JsonProperty("reply_id")
    var reply_id: String? = null

    @JsonProperty("text")
    var text: String? = null

    /**
     * Starts null, so a list must be assigned before anything is appended to it.
     */
    @JsonProperty("attachments")
    var attachments: MutableList<Attachment>? = null

    @JsonProperty("mentions")
    var mentions: List<Creator>? = null

    fun jsonBody(): RequestBody{
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
