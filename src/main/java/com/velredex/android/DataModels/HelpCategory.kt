/*
 * Describes one help category and its topics; topics starts empty, so a missing key gives an empty
 * list rather than null.
 */
package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty

class HelpCategory {

    @JsonProperty("category_id")
    var category_id: Int? = null

    @JsonProperty("name")
    var name: String? = null

    @JsonProperty("sort_by")
    var sort_by: Int? = null

    @JsonProperty("created_at")
    var created_at : Long? = null

    @JsonProperty("topics")
    var topics: List<HelpTopic> = arrayListOf()
}
