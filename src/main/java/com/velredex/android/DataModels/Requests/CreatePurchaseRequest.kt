package com.velredex.android.DataModels.Requests

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

/**
 * A store purchase (product identifier and purchase token), a subscription (identifier only), or
 * a purchase paid with coins (quantity and product type). Unset fields are left out.
 */
class CreatePurchaseRequest{

    @JsonProperty("identifier")
    var identifier: String? = null

    @JsonProperty("receipt")
    var receipt: String? = null

    @JsonProperty("quantity")
    var quantity: Int? = null

    @JsonProperty("type_id")
    var type_id: Int? = null

    constructor(identifier: String?, receipt: String?) {
        this.identifier = identifier
        this.receipt = receipt
    }

    constructor(identifier: String?) {
        this.identifier = identifier
    }

    constructor(quantity: Int, type_id: Int) {
        this.quantity = quantity
        this.type_id = type_id
    }

    fun jsonBody(): RequestBody{
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
