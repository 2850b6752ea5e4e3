/*
 * Holds one avatar choice decoded by Jackson, with its flags stored as integers, and can serialize
 * itself back into a JSON request body.
 */
package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class AnonymousAvatar {

    @JsonProperty("anonymous_avatar_id")
    var anonymous_avatar_id: Int? = null

    @JsonProperty("name")
    var name: String? = null

    @JsonProperty("image_url")
    var image_url: String? = null

    @JsonProperty("purchase_required_flag")
    var purchase_required_flag: Int? = null

    @JsonProperty("purchased_flag")
    var purchased_flag: Int? = null

    @JsonProperty("sort_by")
    var sort_by: Int? = null

    /**
     * Gson ignores the Jackson annotations and uses field names, which match the keys; it also
     * skips null fields by default, so unset values are left out.
     */
    fun jsonBody(): RequestBody = RequestBody.create(
        "application/json; charset=utf-8".toMediaTypeOrNull(), Gson().toJson(this))
}
