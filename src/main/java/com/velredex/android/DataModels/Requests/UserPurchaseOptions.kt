/*
 * Describes one purchase option: an id, a name, a quantity and an optional Product. It is
 * serialized on its own by jsonBody, and as an element of UserSubscriptionModel.options.
 */
package com.velredex.android.DataModels.Requests

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import com.velredex.android.DataModels.Product
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class UserPurchaseOptions{
    @JsonProperty("option_id")
    var option_id: Int = 0

    /**
     * When this is null, Gson leaves out the product key, both here and inside a subscription's
     * options array.
     */
    @JsonProperty("product")
    var product: Product? = null

    @JsonProperty("quantity")
    var quantity: Int = 0

    @JsonProperty("name")
    var name : String = ""

    fun jsonBody(): RequestBody{
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
