// Small replacement of vimeo-networking's PictureCollection (see VimeoClient): a video's
// thumbnails, {"sizes": [{"width": .., "height": .., "link": ..}, ...]}; pictureForWidth.
package com.vimeo.networking.model;

import java.util.ArrayList;

public class PictureCollection {
    public ArrayList<Picture> sizes = new ArrayList<>();

    /** The smallest picture at least that wide, else the widest; null when there is none. */
    public Picture pictureForWidth(int width) {
        Picture best = null;
        for (Picture picture : sizes) {
            if (best == null) {
                best = picture;
            } else if (best.width < width ? picture.width > best.width : picture.width >= width && picture.width < best.width) {
                best = picture;
            }
        }
        return best;
    }
}
