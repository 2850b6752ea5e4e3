/*
 * Holds the title and thumbnail set of one video, used by both search results and lookup items.
 * Jackson fills it through the annotated accessors and, when writing, skips null fields and puts
 * title before thumbnails.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "title",
        "thumbnails"
})
public class YTSnippet {

    @JsonProperty("title")
    private String title;
    // Left null when the response has no thumbnails key, so check it before use.
    @JsonProperty("thumbnails")
    private YTThumbnails thumbnails;

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("thumbnails")
    public YTThumbnails getThumbnails() {
        return thumbnails;
    }

    @JsonProperty("thumbnails")
    public void setThumbnails(YTThumbnails thumbnails) {
        this.thumbnails = thumbnails;
    }
}
