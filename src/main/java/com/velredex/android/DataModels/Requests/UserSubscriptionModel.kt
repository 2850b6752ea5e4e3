/*
 * Holds a subscription with its price, Product and list of purchase options, and serializes the
 * whole tree into a JSON body with Gson. Each option is written through its fields, and its own
 * jsonBody is not called.
 */
package com.velredex.android.DataModels.Requests

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson
import com.velredex.android.DataModels.Product
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import java.util.ArrayList

class UserSubscriptionModel{
    @JsonProperty("active_flag")
    var active_flag: Int = 0

    /**
     * A Float, so Gson writes it with a decimal point, for example 0.0 by default.
     */
    @JsonProperty("price")
    var price : Float = 0F

    @JsonProperty("product")
    var product: Product? = null

    @JsonProperty("subscription_id")
    var subscription_id : Int = 0

    @JsonProperty("name")
    var name : String = ""

    @JsonProperty("google_identifier")
    var google_identifier : String = ""

    /**
     * Starts as an empty list, so an instance with no options still sends "options":[].
     */
    @JsonProperty("options")
    var options : List<UserPurchaseOptions> = ArrayList()

    fun jsonBody(): RequestBody{
        val gson = Gson()
        val json = gson.toJson(this)
        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
    }
}
