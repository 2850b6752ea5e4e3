// Stand-in for firebase-iid (served, but its getInstanceId needs Google Play services and the
// network): hands out this install's id and push token, made once and kept in the app's
// preferences (in memory when no FirebaseApp is initialised). Members: getInstance, getInstanceId.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String id;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (id == null) {
            SharedPreferences prefs = preferences();
            id = prefs != null ? prefs.getString("id", null) : null;
            token = prefs != null ? prefs.getString("token", null) : null;
            if (id == null || token == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
                token = id + ":" + UUID.randomUUID();
                if (prefs != null) prefs.edit().putString("id", id).putString("token", token).apply();
            }
        }
        final String id = this.id;
        final String token = this.token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private static SharedPreferences preferences() {
        Context context;
        try {
            context = FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException notInitialised) {
            return null;
        }
        return context.getSharedPreferences("firebase_iid_standin", Context.MODE_PRIVATE);
    }
}
