// Small replacement of vimeo-networking's Video (see VimeoClient): a video of Vimeo's JSON,
// {"uri": .., "name": .., "link": .., "pictures": {"sizes": [...]}}.
package com.vimeo.networking.model;

public class Video {
    public String uri;
    public String name;
    public String link;
    public PictureCollection pictures;
}
