// Stand-in for Facebook Login (served, but the SDK needs Facebook's servers to start and to
// answer): a plain sign-in service. A login reports, on the main thread, to the callback last
// registered: success with the outcome a test set through setNextLogin (access token and the
// profile that GraphRequest's "me" request then answers), or cancel when none is set.
// Members: getInstance, get/setLoginBehavior, registerCallback, logInWithReadPermissions, logOut.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final Map<String, JSONObject> PROFILES = new HashMap<>();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private FacebookCallback<LoginResult> callback;
    private String nextToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the next login succeeds with this token, whose "me" profile is the one given. */
    public static synchronized void setNextLogin(@Nullable String accessToken, @Nullable JSONObject profile) {
        INSTANCE.nextToken = accessToken;
        if (accessToken != null && profile != null) PROFILES.put(accessToken, profile);
    }

    public static synchronized JSONObject profileFor(String accessToken) {
        return PROFILES.get(accessToken);
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    /** Nothing is kept signed in here, so there is nothing to sign out of. */
    public void logOut() {
    }

    private void logIn(final Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final String token;
        synchronized (LoginManager.class) {
            token = nextToken;
            nextToken = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) return;
            if (token == null) {
                target.onCancel();
            } else {
                target.onSuccess(new LoginResult(new AccessToken(token), new HashSet<>(permissions), new HashSet<>()));
            }
        });
    }
}
