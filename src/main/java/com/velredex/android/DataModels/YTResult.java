/*
 * Jackson binds each element of a search response's items list to this class through the annotated
 * accessors. When it is written back out, null fields are skipped and id comes before snippet.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One video of a search: its id object and its snippet.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "snippet"
})
public class YTResult {

    // The search form of the id is an object holding videoId, unlike a lookup item, whose id is a
    // plain string.
    @JsonProperty("id")
    private YTId id;
    @JsonProperty("snippet")
    private YTSnippet snippet;

    @JsonProperty("id")
    public YTId getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(YTId id) {
        this.id = id;
    }

    @JsonProperty("snippet")
    public YTSnippet getSnippet() {
        return snippet;
    }

    @JsonProperty("snippet")
    public void setSnippet(YTSnippet snippet) {
        this.snippet = snippet;
    }
}
