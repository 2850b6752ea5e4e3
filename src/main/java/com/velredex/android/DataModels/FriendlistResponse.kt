/*
 * Decodes a friends reply; requests starts as an empty list when its key is absent.
 */
package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty

class FriendlistResponse {

    @JsonProperty("requests")
    var requests: List<Creator>? = arrayListOf()

    @JsonProperty("friends")
    var friends: FriendResponseContainer? = null
}
