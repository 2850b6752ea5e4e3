// Stand-in for Firebase Auth (not served) for this app: a plain sign-in service that keeps the
// signed-in user in memory. Members: getInstance, getCurrentUser, signInWithCustomToken,
// signInWithCredential, signInAnonymously, signOut. A user's ID token is the token it signed in
// with (the backend's custom token, or the Google/Facebook token of a credential).
package com.google.firebase.auth;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Given String is empty or null"));
        }
        return signIn(new FirebaseUser(FirebaseUser.uidOf(token), token, false));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The credential has no token"));
        }
        return signIn(new FirebaseUser(FirebaseUser.uidOf(credential.token), credential.token, false));
    }

    public Task<AuthResult> signInAnonymously() {
        String uid = UUID.randomUUID().toString();
        return signIn(new FirebaseUser(uid, "anonymous:" + uid, true));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private synchronized Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
