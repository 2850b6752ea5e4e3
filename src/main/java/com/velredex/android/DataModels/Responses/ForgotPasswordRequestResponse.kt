/*
 * Holds the key_id string from a response; it stays empty until set.
 */
package com.velredex.android.DataModels.Responses

import com.fasterxml.jackson.annotation.JsonProperty

class ForgotPasswordRequestResponse {

    @JsonProperty("key_id")
    var key_id: String = ""
}
