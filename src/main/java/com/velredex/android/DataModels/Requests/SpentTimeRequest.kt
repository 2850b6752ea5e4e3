/*
 * Builds a JSON request body that carries a beat id and a spent time, both as strings.
 */
package com.velredex.android.DataModels.Requests

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class SpentTimeRequest {

    @JsonProperty("beat_id")
    @SerializedName("beat_id")
    var beatId: String = ""

    @JsonProperty("spent_time")
    @SerializedName("spent_time")
    var spendTime: String = ""

    /**
     * Gson reads the SerializedName tags, not the Jackson ones, so the keys come out as beat_id
     * and spent_time, not as the property names.
     */
    fun jsonBody() : RequestBody {
        val json: String = Gson().toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
