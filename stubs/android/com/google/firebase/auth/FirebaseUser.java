// Stand-in for Firebase Auth's FirebaseUser (see FirebaseAuth): getUid, isAnonymous, getIdToken.
// A forced refresh asks the token service, POST <backend>/securetoken/v1/token (the system property
// velredex.backend), off the main thread for a fresh ID token for this user's current token, and
// fails when the service refuses it (an account that is gone, an unknown token) or when the user
// was signed out meanwhile; it completes on the main thread. Anonymous users, and every user while
// velredex.backend is unset, keep the token they signed in with.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.auth0.jwt.JWT;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    final String idToken;
    private final boolean anonymous;

    FirebaseUser(String uid, String idToken, boolean anonymous) {
        this.uid = uid;
        this.idToken = idToken;
        this.anonymous = anonymous;
    }

    /** The "uid" claim or subject of a JWT, else a stable id made from the token. */
    static String uidOf(String token) {
        try {
            String uid = JWT.decode(token).getClaim("uid").asString();
            if (uid == null) uid = JWT.decode(token).getSubject();
            if (uid != null) return uid;
        } catch (RuntimeException notAJwt) {
            // fall through
        }
        return UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString();
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    @NonNull
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String backend = System.getProperty("velredex.backend");
        if (!forceRefresh || anonymous || backend == null || backend.isEmpty()) return Tasks.forResult(new GetTokenResult(idToken));
        TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String token = refresh(backend.replaceAll("/+$", "") + "/securetoken/v1/token");
                main.post(() -> {
                    if (FirebaseAuth.getInstance().refreshed(uid, token)) source.setResult(new GetTokenResult(token));
                    else source.setException(new IllegalStateException("This user is no longer signed in"));
                });
            } catch (IOException | RuntimeException e) {
                main.post(() -> source.setException(e));
            }
        }, "FirebaseTokenRefresh").start();
        return source.getTask();
    }

    private String refresh(String url) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("token", idToken);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            try (Reader in = new InputStreamReader(code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream(), StandardCharsets.UTF_8)) {
                JsonObject answer = JsonParser.parseReader(in).getAsJsonObject();
                if (code / 100 != 2) throw new IOException("Token refresh failed: " + answer.get("message").getAsString());
                return answer.get("id_token").getAsString();
            }
        } finally {
            connection.disconnect();
        }
    }
}
