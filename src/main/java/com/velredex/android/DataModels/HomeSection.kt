/*
 * Decodes one home row of beats or quotes; it matches HomeHeader except that see_all_flag is read
 * here as a Boolean defaulting to false.
 */
package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty

class HomeSection {

    @JsonProperty("category_id")
    var category_id: Int? = null

    @JsonProperty("title")
    var title: String? = null

    @JsonProperty("type_id")
    var type_id: Int? = null

    @JsonProperty("see_all_flag")
    var see_all_flag : Boolean? = false

    @JsonProperty("beats")
    var beats : List<Beat> = arrayListOf()

    @JsonProperty("quotes")
    var quotes : List<Quote> = arrayListOf()
}
