// Stand-in for the Facebook SDK's GraphResponse (see GraphRequest): the JSON answer, or an error.
package com.facebook;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final FacebookException error;

    GraphResponse(@Nullable JSONObject json, @Nullable FacebookException error) {
        this.json = json;
        this.error = error;
    }

    @Nullable
    public JSONObject getJSONObject() {
        return json;
    }

    @Nullable
    public FacebookException getError() {
        return error;
    }
}
