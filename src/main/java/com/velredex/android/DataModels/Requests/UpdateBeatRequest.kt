/*
 * Copies a Beat's editable settings into a request and serializes them as a JSON body. The fields
 * are read from the Beat only once, in the constructor, so changes made to the Beat afterwards are
 * not sent unless a new request is built.
 */
package com.velredex.android.DataModels.Requests

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Category
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class UpdateBeatRequest{

    @JsonProperty("categories")
    var categories : List<Category> = emptyList()

    @JsonProperty("name")
    var name : String? = null

    @JsonProperty("description")
    var description : String? = null

    @JsonProperty("banner_url")
    var banner_url : String? = null

    @JsonProperty("permission_type_id")
    var permission_type_id : Int = 0

    @JsonProperty("anonymous_avatar_id")
    var anonymous_avatar_id : Int = 0

    @JsonProperty("allow_comments")
    var allow_comments : Int = 0

    /**
     * The property initializers run first and are then overwritten here. Because this is the only
     * constructor, every instance starts from a Beat.
     */
    constructor(beat: Beat){

        name = beat.name
        description = beat.description
        banner_url = beat.bannerUrl
        permission_type_id = beat.permissionTypeId
        anonymous_avatar_id = beat.anonymousAvatarId
        allow_comments = beat.allowCommentsFlag
        categories = beat.categories
    }

    /**
     * Gson uses the Kotlin property names, not the Jackson annotations, so renaming a property
     * changes the sent key. A null name, description or banner_url is left out.
     */
    fun jsonBody(): RequestBody{
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
