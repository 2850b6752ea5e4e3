/*
 * Describes one help question and its answer within a category, with an integer active flag and a
 * sort position; each field stays null until Jackson fills it.
 */
package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty

class HelpTopic {

    @JsonProperty("active_flag")
    var active_flag : Int? = null

    @JsonProperty("category_id")
    var category_id: Int? = null

    @JsonProperty("topic_id")
    var topic_id: Int? = null

    @JsonProperty("question")
    var question: String? = null

    @JsonProperty("answer")
    var answer : String? = null

    @JsonProperty("sort_by")
    var sort_by: Int? = null
}
