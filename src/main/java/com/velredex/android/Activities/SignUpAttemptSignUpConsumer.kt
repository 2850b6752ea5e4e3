/*
 * Handles a successful sign-up reply from the server. It sets the new user's id, device model and
 * time zone in Firebase Analytics and logs a Registration event. It then signs in to Firebase with
 * the server's custom token, and SignUpAttemptSignInListener reaches the activity back through
 * this consumer.
 */
package com.velredex.android.Activities

import android.os.Build
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.DataModels.LoginResponseJava
import io.reactivex.functions.Consumer
import java.util.TimeZone

internal class SignUpAttemptSignUpConsumer (val activity: SignUpActivity) : Consumer<LoginResponseJava> {

    @Throws(Exception::class)
    override fun accept(loginResponse: LoginResponseJava) {
        // The wave animation runs while the session is set up; its end opens preppedIntent.
        activity.setLoading(true)
        // The id passes through toInt() before becoming text, so analytics receives its integer
        // form.
        FirebaseAnalytics.getInstance(activity.applicationContext).setUserId(loginResponse.user.userId.toInt().toString())
        FirebaseAnalytics.getInstance(activity.applicationContext).setUserProperty("Device", Build.MODEL)
        FirebaseAnalytics.getInstance(activity.applicationContext).setUserProperty("TimeZone", TimeZone.getDefault().displayName)
        FirebaseAnalytics.getInstance(activity.applicationContext).logEvent("Registration", null)
        activity.app.auth.signInWithCustomToken(loginResponse.token)
                .addOnCompleteListener(SignUpAttemptSignInListener(this))
    }
}
