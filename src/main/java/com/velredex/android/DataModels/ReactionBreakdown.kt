package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One user's reaction to a post or comment: who reacted and with which type_id.
 */
class ReactionBreakdown {

    @JsonProperty("user_id")
    var user_id: Int? = null

    @JsonProperty("type_id")
    var type_id: Int? = null

    @JsonProperty("display_name")
    var display_name: String? = null

    @JsonProperty("avatar_url")
    var avatar_url: String? = null
}
