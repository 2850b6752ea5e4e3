/*
 * Wraps a response whose payload key holds a Country list, null when absent.
 */
package com.velredex.android.DataModels.Responses

import com.fasterxml.jackson.annotation.JsonProperty

class CountryListContainer {

    @JsonProperty("payload")
    var payload: List<Country>? = null
}
