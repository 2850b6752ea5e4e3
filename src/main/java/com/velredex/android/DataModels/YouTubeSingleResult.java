package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The response to a lookup of videos by id. Here each item's id is the video id itself, not the
 * id object of a search result. items starts empty, so a response without the key lists nothing.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class YouTubeSingleResult {

    @JsonProperty("items")
    private List<Item> items = new ArrayList<>();

    @JsonProperty("items")
    public List<Item> getItems() {
        return items;
    }

    @JsonProperty("items")
    public void setItems(List<Item> items) {
        this.items = items;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Item {

        @JsonProperty("id")
        private String id;
        @JsonProperty("snippet")
        private YTSnippet snippet;

        @JsonProperty("id")
        public String getId() {
            return id;
        }

        @JsonProperty("id")
        public void setId(String id) {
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
}
