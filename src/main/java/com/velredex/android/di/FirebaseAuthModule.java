/*
 * Holds the FirebaseAuth instance passed to its constructor in a private field.
 */
package com.velredex.android.di;

import com.google.firebase.auth.FirebaseAuth;

public class FirebaseAuthModule {
    private FirebaseAuth auth;
    public FirebaseAuthModule(FirebaseAuth auth) {
        this.auth = auth;
    }
}
