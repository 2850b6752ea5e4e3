/*
 * Final step of Facebook sign-up, receiving the forced ID token refresh and reaching the activity
 * back through the consumer, listener, Graph callback and click listener chain.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult

internal class SignUpTokenRefreshListener (val consumer: SignUpCreateAccountConsumer) : OnCompleteListener<GetTokenResult> {

    override fun onComplete(task: Task<GetTokenResult>) {
        // On success the token is stored and the user moves on; a failed refresh shows an error.
        if (task.isSuccessful) {
            val activity = consumer.listener.requestCallback
                    .loginCallback.clickListener.activity

            // The token is stored before the intent is prepared, so the next screen starts with
            // the refreshed token already saved.
            activity.userManager!!.setAuthToken(task.result!!.token)

            val intent = Intent(activity, FingerprintOptInActivity::class.java)
            intent.putExtra("JUST_SIGNED_UP", true)
            activity.preppedIntent = intent
            // While the animation is running the intent stays on the activity unstarted; otherwise
            // the fingerprint screen opens now and sign-up finishes.
            if (!activity.animating) {
                activity.startActivity(intent)
                activity.finish()
            }
        } else {
            val activity = consumer.listener.requestCallback
                    .loginCallback.clickListener.activity
            Toast.makeText(activity, "Sign-up could not be completed. Please try again.", Toast.LENGTH_LONG).show()
        }
    }
}
