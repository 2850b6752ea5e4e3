package com.velredex.android.DataModels.Responses

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A country of the phone code list: its two-letter id and its dialling code without "+".
 */
class Country {

    @JsonProperty("id")
    var id: String? = null

    @JsonProperty("phone")
    var phone: String? = null
}
