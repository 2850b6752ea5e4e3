// Stand-in for the Facebook SDK's GraphRequest (the Graph API is not reachable here): a "me"
// request answers, on the main thread, with the profile that the test gave LoginManager with the
// access token, keeping only the requested "fields"; an unknown token gets a null object and an
// error. Members: newMeRequest, get/setParameters, executeAsync, GraphJSONObjectCallback.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject profile = accessToken == null ? null : LoginManager.profileFor(accessToken.getToken());
        final GraphResponse response;
        if (profile == null) {
            response = new GraphResponse(null, new FacebookException("Invalid OAuth access token"));
        } else {
            response = new GraphResponse(select(profile, parameters.getString("fields")), null);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onCompleted(response.getJSONObject(), response);
        });
    }

    private static JSONObject select(JSONObject profile, String fields) {
        if (fields == null) return profile;
        JSONObject out = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (profile.has(name)) out.put(name, profile.get(name));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
