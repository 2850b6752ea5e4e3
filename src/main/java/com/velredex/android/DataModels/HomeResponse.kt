/*
 * Decodes the whole home reply: an optional header followed by the sections, which stay empty if
 * the key is absent.
 */
package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty

class HomeResponse {

    @JsonProperty("header")
    var header: HomeHeader? = null

    @JsonProperty("sections")
    var sections : List<HomeSection> = arrayListOf()
}
