// Small replacement of vimeo-networking's Picture (see VimeoClient): one thumbnail size.
package com.vimeo.networking.model;

public class Picture {
    public int width;
    public int height;
    public String link;
}
