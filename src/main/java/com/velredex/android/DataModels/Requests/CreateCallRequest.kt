/*
 * Builds the body for starting a call: Gson writes id and the users list, serializing each
 * ThreadUser from its own fields, and drops whichever is null.
 */
package com.velredex.android.DataModels.Requests

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import com.velredex.android.DataModels.ThreadUser

class CreateCallRequest{

    /**
     * The thread the call belongs to.
     */
    @JsonProperty("id")
    var id: String? = null

    /**
     * Null leaves the key out, while an empty list is still sent as [].
     */
    @JsonProperty("users")
    var users: List<ThreadUser>? = null

    fun jsonBody(): RequestBody{
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
