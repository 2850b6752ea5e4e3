/*
 * Pairs a reaction type id with a count. Comment keeps its reactions as a list of these, and null
 * fields are left out of the JSON.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "type_id",
        "count"
})
public class Support implements Serializable
{
    // Both values are boxed, so a missing key reads back as null rather than 0.
    @JsonProperty("type_id")
    private Integer type_id;
    @JsonProperty("count")
    private Integer count;

    @JsonProperty("type_id")
    public Integer getTypeId() {
        return type_id;
    }

    @JsonProperty("type_id")
    public void setTypeId(Integer type_id) {
        this.type_id = type_id;
    }

    @JsonProperty("count")
    public Integer getCount() {
        return count;
    }

    @JsonProperty("count")
    public void setCount(Integer count) {
        this.count = count;
    }

}
