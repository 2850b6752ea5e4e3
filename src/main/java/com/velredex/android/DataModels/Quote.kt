package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty

class Quote {

    @JsonProperty("text")
    var text: String? = null

    /**
     * Who said it, shown as the author line.
     */
    @JsonProperty("source")
    var source: String? = null
}
