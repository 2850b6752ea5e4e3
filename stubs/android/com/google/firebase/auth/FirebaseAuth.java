// Stand-in for Firebase Auth (not served) for this app: a plain sign-in service that keeps the
// signed-in user across starts in the app's preferences (in memory when no FirebaseApp is
// initialised). Members: getInstance, getCurrentUser, signInWithCustomToken,
// signInWithCredential, signInAnonymously, signOut. A user's ID token is the token it signed in
// with (the backend's custom token, or the Google/Facebook token of a credential) until a forced
// refresh (see FirebaseUser) replaces it.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences preferences() {
        try {
            return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase_auth_standin", Context.MODE_PRIVATE);
        } catch (IllegalStateException notInitialised) {
            return null;
        }
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        SharedPreferences prefs = preferences();
        if (prefs == null) return currentUser;
        String uid = prefs.getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid, prefs.getString("token", null), prefs.getBoolean("anonymous", false));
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
        SharedPreferences prefs = preferences();
        if (prefs != null) prefs.edit().clear().apply();
    }

    /** Keeps a refreshed ID token for the user of that uid, if it is still the one signed in. */
    synchronized boolean refreshed(String uid, String token) {
        FirebaseUser user = getCurrentUser();
        if (user == null || !user.getUid().equals(uid)) return false;
        signIn(new FirebaseUser(uid, token, user.isAnonymous()));
        return true;
    }

    private synchronized Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        SharedPreferences prefs = preferences();
        if (prefs != null) {
            prefs.edit().putString("uid", user.getUid()).putString("token", user.idToken).putBoolean("anonymous", user.isAnonymous()).apply();
        }
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
