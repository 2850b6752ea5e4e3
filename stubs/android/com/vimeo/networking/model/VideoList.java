// Small replacement of vimeo-networking's VideoList (see VimeoClient): a page of Vimeo's
// /videos answer, {"total": .., "page": .., "per_page": .., "data": [video, ...]}.
package com.vimeo.networking.model;

import java.util.ArrayList;

public class VideoList {
    public int total;
    public int page;
    public int per_page;
    public ArrayList<Video> data = new ArrayList<>();
}
