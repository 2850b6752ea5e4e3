// Stand-in for Firebase Analytics (not served) for this app: records nothing.
// Members: getInstance, logEvent, setUserId, setUserProperty, setAnalyticsCollectionEnabled.
// The app's start calls getInstance first, so it starts the default FirebaseApp from the resource
// values (res/values/libraries.xml) when none is: on a device FirebaseInitProvider does that, but
// Robolectric starts no content providers.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.firebase.FirebaseApp;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context);
        return INSTANCE;
    }

    public void logEvent(String name, @Nullable Bundle params) {
    }

    public void setUserId(@Nullable String id) {
    }

    public void setUserProperty(String name, @Nullable String value) {
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }
}
