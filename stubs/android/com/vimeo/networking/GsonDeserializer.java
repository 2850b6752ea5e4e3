// Small replacement of vimeo-networking's GsonDeserializer (see VimeoClient): reads Vimeo's JSON
// into the model classes.
package com.vimeo.networking;

import com.google.gson.Gson;

import java.io.Reader;

public class GsonDeserializer {
    private final Gson gson = new Gson();

    <T> T deserialize(Reader json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
