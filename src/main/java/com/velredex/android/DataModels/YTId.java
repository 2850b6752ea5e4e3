package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The id object of a search result, which names the video.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class YTId {

    @JsonProperty("videoId")
    private String videoId;

    @JsonProperty("videoId")
    public String getVideoId() {
        return videoId;
    }

    @JsonProperty("videoId")
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
