/*
 * Maps one item of an image search result through Jackson, with link and image each bound on the
 * field and its accessors. Null fields are left out when the item is written back.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One image search hit: the image's own link and its image object with the thumbnail.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "link",
        "image"
})
public class GIMGItem {

    @JsonProperty("link")
    private String link;
    // A nested GImage object. It is null when the item has no image key, so code that reads the
    // thumbnail through it must check for null first.
    @JsonProperty("image")
    private GImage image;

    @JsonProperty("link")
    public String getLink() {
        return link;
    }

    @JsonProperty("link")
    public void setLink(String link) {
        this.link = link;
    }

    @JsonProperty("image")
    public GImage getImage() {
        return image;
    }

    @JsonProperty("image")
    public void setImage(GImage image) {
        this.image = image;
    }
}
