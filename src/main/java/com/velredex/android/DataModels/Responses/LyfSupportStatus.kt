package com.velredex.android.DataModels.Responses

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * status 1: support is available now; 0: it is not, and value says when it will be.
 */
class LyfSupportStatus {

    @JsonProperty("status")
    var status: Int? = null

    @JsonProperty("value")
    var value: String? = null
}
