/*
 * Holds one page of notifications decoded by Jackson, with the server's paging counts; it mirrors
 * CommentResponse field for field.
 */
package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty

class NotificationResponse(
){
    @JsonProperty("data")
    var data: List<Notification>? = null

    @JsonProperty("record_count")
    var record_count: Int? = null

    @JsonProperty("page_count")
    var page_count: Int? = null

    @JsonProperty("page_number")
    var page_number: Int? = null

    @JsonProperty("page_size")
    var page_size: Int? = null
}
