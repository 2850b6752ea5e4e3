package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A legal document: its title and the page that shows it.
 */
class Document {

    @JsonProperty("name")
    var name: String? = null

    @JsonProperty("url")
    var url: String? = null
}
