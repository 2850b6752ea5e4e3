package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A video search response. items starts empty, so a response without the key lists nothing.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class YouTubeResult {

    @JsonProperty("items")
    private List<YTResult> items = new ArrayList<>();

    @JsonProperty("items")
    public List<YTResult> getItems() {
        return items;
    }

    @JsonProperty("items")
    public void setItems(List<YTResult> items) {
        this.items = items;
    }
}
