package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty

class FriendResponseContainer {

    /**
     * Stays null when the key is absent.
     */
    @JsonProperty("data")
    var data: List<Creator>? = null
}
