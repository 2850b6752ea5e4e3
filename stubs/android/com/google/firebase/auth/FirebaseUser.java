// Stand-in for Firebase Auth's FirebaseUser (see FirebaseAuth): getUid, isAnonymous, getIdToken.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.auth0.jwt.JWT;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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

    /** Hands back the token this user signed in with, refreshed or not. */
    @NonNull
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
