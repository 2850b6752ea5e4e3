/*
 * Groups three thumbnail sizes that Jackson reads under the keys default, medium and high, each
 * into its own type. Any other key is kept in a map that is written back at the top level on
 * output.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "default",
        "medium",
        "high"
})
public class YTThumbnails {

    // default is a Java keyword, so the field is named _default and the annotation maps it to the
    // JSON key.
    @JsonProperty("default")
    private YTThumbDefault _default;
    @JsonProperty("medium")
    private YTThumbMedium medium;
    @JsonProperty("high")
    private YTThumbHigh high;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("default")
    public YTThumbDefault getDefault() {
        return _default;
    }

    @JsonProperty("default")
    public void setDefault(YTThumbDefault thumbnailDefault) {
        this._default = thumbnailDefault;
    }

    @JsonProperty("medium")
    public YTThumbMedium getMedium() {
        return medium;
    }

    @JsonProperty("medium")
    public void setMedium(YTThumbMedium medium) {
        this.medium = medium;
    }

    @JsonProperty("high")
    public YTThumbHigh getHigh() {
        return high;
    }

    @JsonProperty("high")
    public void setHigh(YTThumbHigh high) {
        this.high = high;
    }

    // Returns the live map, so the keys stored by setAdditionalProperty reappear when this object
    // is serialized.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
