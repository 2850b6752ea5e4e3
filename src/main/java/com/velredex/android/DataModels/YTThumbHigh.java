/*
 * Holds just the url that Jackson reads from the high thumbnail object. A null url is omitted when
 * the object is written back out.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The high size of a video thumbnail.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class YTThumbHigh {

    @JsonProperty("url")
    private String url;

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }
}
