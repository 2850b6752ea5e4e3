package com.velredex.android.DataModels.Responses

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The plain answer of most calls. coins is set when a promo code grants some.
 */
class MessageResponse {

    @JsonProperty("message")
    var message: String? = null

    @JsonProperty("coins")
    var coins: Int? = null
}
