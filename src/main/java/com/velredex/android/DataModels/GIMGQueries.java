/*
 * Holds the queries part of a GIMGResponse. The nextPage list of GIMGNextPage entries is modelled
 * directly. Any other key Jackson meets is stored by name in a map and written back out at the top
 * level on serialization, so unmodelled keys survive a round trip.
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
        "nextPage"
})
public class GIMGQueries {

    @JsonProperty("nextPage")
    private List<GIMGNextPage> nextPage = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("nextPage")
    public List<GIMGNextPage> getNextPage() {
        return nextPage;
    }

    @JsonProperty("nextPage")
    public void setNextPage(List<GIMGNextPage> nextPage) {
        this.nextPage = nextPage;
    }

    // Returns the live map, not a copy.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
