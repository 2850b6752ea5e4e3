// Stand-in for Firebase Auth's AuthResult (see FirebaseAuth): getUser.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
