/*
 * Carries one nullable Boolean and turns it into an OkHttp JSON body with Gson, which leaves out
 * nulls: unset gives {}, and true gives {"lyf_link_enabled":true}.
 */
package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class LyfLinkEnabledChange {

    @JsonProperty("lyf_link_enabled")
    var lyf_link_enabled: Boolean? = null

    fun jsonBody(): RequestBody{
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
