/*
 * Receives a single token, left null when the key is absent.
 */
package com.velredex.android.DataModels.Responses

import com.fasterxml.jackson.annotation.JsonProperty

class TokenResponse {

    @JsonProperty("token")
    var token: String? = null
}
