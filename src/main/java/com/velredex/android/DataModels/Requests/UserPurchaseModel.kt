/*
 * Holds a purchase record with costs, credits, quantity, receipt and the related Product, and
 * serializes it into a JSON body with Gson. The Product is written as a nested object using its
 * own fields.
 */
package com.velredex.android.DataModels.Requests

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import com.velredex.android.DataModels.Product
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class UserPurchaseModel{
    @JsonProperty("cost")
    var cost: Int = 0

    /**
     * Nullable, so the key is omitted until a date is set, while every Int field is always sent,
     * at 0 if never set.
     */
    @JsonProperty("created_date")
    var created_date: Long? = null

    @JsonProperty("credit")
    var credit: Int = 0

    @JsonProperty("product")
    var product: Product? = null

    @JsonProperty("purchase_id")
    var purchase_id : Int = 0

    @JsonProperty("quantity")
    var quantity: Int = 0

    @JsonProperty("session_cost")
    var session_cost: Int = 0

    @JsonProperty("session_credit")
    var session_credit: Int = 0

    /**
     * Both this and receipt default to the string "0", not null, so they are always present in the
     * JSON.
     */
    @JsonProperty("identifier")
    var identifier: String = "0"

    @JsonProperty("receipt")
    var receipt: String = "0"

    fun jsonBody(): RequestBody{
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
