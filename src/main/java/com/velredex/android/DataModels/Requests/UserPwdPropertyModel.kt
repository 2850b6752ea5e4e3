/*
 * Serializes a type id and a string enabled flag into a JSON body with Gson.
 */
package com.velredex.android.DataModels.Requests

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class UserPwdPropertyModel{

    @JsonProperty("type_id")
    var type_id: Int = 0

    /**
     * A String, unlike the Int flag in UserPropertyModel, so the default body is
     * {"type_id":0,"enabled_flag":""}.
     */
    @JsonProperty("enabled_flag")
    var enabled_flag: String = ""

    fun jsonBody(): RequestBody{
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
