/*
 * Serializes a numeric enabled flag and a type id into a JSON body. With the defaults untouched,
 * it sends {"enabled_flag":0,"type_id":0}.
 */
package com.velredex.android.DataModels.Requests

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class UserPropertyModel{

    @JsonProperty("enabled_flag")
    var enabled_flag: Int = 0

    @JsonProperty("type_id")
    var type_id: Int = 0

    fun jsonBody(): RequestBody{
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
