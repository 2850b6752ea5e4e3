/*
 * Carries a draft's id, beat and text, and can be serialized or turned into a JSON request body.
 */
package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class DraftObjFromEntity : Serializable {

    /**
     * Both Jackson and Gson map this field to the key document_id, so the name draft_id never
     * appears in JSON; it stays -1 when the key is missing.
     */
    @JsonProperty("document_id")
    @SerializedName("document_id")
    var draft_id: Int = -1

    @JsonProperty("beat_id")
    var beat_id: String? = null

    @JsonProperty("text")
    var text: String? = null

    fun jsonBody(): RequestBody = RequestBody.create(
        "application/json; charset=utf-8".toMediaTypeOrNull(), Gson().toJson(this))

    fun DraftObjFromEntity() {
    }

}
