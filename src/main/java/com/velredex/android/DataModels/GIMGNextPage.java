/*
 * Holds where the next page of image results starts, as Jackson reads it, and drops the key when
 * writing if it is unset.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Where the next page of image results starts.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GIMGNextPage {

    /**
     * Boxed, so a response without the key leaves null, and unboxing it to int then throws
     * NullPointerException.
     */
    @JsonProperty("startIndex")
    private Integer startIndex;

    @JsonProperty("startIndex")
    public Integer getStartIndex() {
        return startIndex;
    }

    @JsonProperty("startIndex")
    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }
}
