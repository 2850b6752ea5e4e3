/*
 * Jackson binds the url key of a thumbnail object here. A null url is left out on writing, which
 * gives an empty object.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The default size of a video thumbnail.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class YTThumbDefault {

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
