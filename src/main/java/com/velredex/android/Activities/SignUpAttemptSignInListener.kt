/*
 * Completes email sign-up once Firebase accepts the custom token: it forces a new ID token, stores
 * it on the user manager, and prepares the fingerprint opt-in screen. A failure in either the
 * sign-in or the token fetch shows the activity's generic error.
 */
package com.velredex.android.Activities

import android.content.Intent
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.GetTokenResult

internal class SignUpAttemptSignInListener (val consumer: SignUpAttemptSignUpConsumer) : OnCompleteListener<AuthResult> {

    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            // Passing true makes Firebase fetch a new ID token instead of returning a cached one.
            consumer.activity.app.auth.currentUser!!.getIdToken(true)
                    .addOnCompleteListener(OnCompleteListener<GetTokenResult> {
                        if (it.isSuccessful) {
                            consumer.activity.userManager!!.setAuthToken(it.result!!.getToken())

                            val intent = Intent(consumer.activity, FingerprintOptInActivity::class.java)
                            intent.putExtra("JUST_SIGNED_UP", true)
                            consumer.activity.preppedIntent = intent
                            // While the loading animation is still running, the screen is not
                            // opened here and the intent waits on the activity.
                            if (!consumer.activity.animating) {
                                consumer.activity.startActivity(intent)
                                consumer.activity.finish()
                            }
                        }
                        else {
                            consumer.activity.showGenericError()
                        }
                    })
        }
        else {
            consumer.activity.showGenericError()
        }
    }
}
