/*
 * Receives the sign-in token and the user; both stay null when the response omits them.
 */
package com.velredex.android.DataModels.Responses

import com.fasterxml.jackson.annotation.JsonProperty
import com.velredex.android.DataModels.User

class LoginResponse {

    @JsonProperty("token")
    var token: String? = null

    @JsonProperty("user")
    var user: User? = null
}
