/*
 * Holds the top-level result that Jackson fills from a response carrying queries and items.
 * queries becomes a GIMGQueries with its own nextPage list, and items becomes a list of GIMGItem.
 * Any other key goes into the additional map, which is written back at the top level on output.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "queries",
        "items"
})
public class GIMGResponse {

    @JsonProperty("queries")
    private GIMGQueries queries;
    // Stays null, not empty, when the response has no items key, so callers should check before
    // iterating.
    @JsonProperty("items")
    private List<GIMGItem> items = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("queries")
    public GIMGQueries getQueries() {
        return queries;
    }

    @JsonProperty("queries")
    public void setQueries(GIMGQueries queries) {
        this.queries = queries;
    }

    @JsonProperty("items")
    public List<GIMGItem> getItems() {
        return items;
    }

    @JsonProperty("items")
    public void setItems(List<GIMGItem> items) {
        this.items = items;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
