/*
 * Holds the session and token identifiers from a video call response, mapped from JSON by Jackson.
 */
package com.velredex.android.DataModels.Responses

import com.fasterxml.jackson.annotation.JsonProperty

class VideoCallSessionInfo {

    @JsonProperty("session_id")
    var session_id: String? = null
    @JsonProperty("token_id")
    var token_id: String? = null

    fun VideoCallSessionInfo() { }
}
