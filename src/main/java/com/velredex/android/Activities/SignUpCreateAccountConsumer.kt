/*
 * Runs after the server creates an account for a Facebook sign-up. It records the same analytics
 * user id, properties and Registration event as the email path. It then forces a new Firebase ID
 * token and hands the result to SignUpTokenRefreshListener.
 */
package com.velredex.android.Activities

import android.os.Build
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.DataModels.LoginResponseJava
import io.reactivex.functions.Consumer
import java.util.TimeZone

internal class SignUpCreateAccountConsumer (val listener: SignUpFacebookSignInListener) : Consumer<LoginResponseJava> {

    @Throws(Exception::class)
    override fun accept(loginResponse: LoginResponseJava) {
        // The activity is reached back through the chain of callbacks that led here.
        val activity = listener.requestCallback.loginCallback.clickListener.activity

        FirebaseAnalytics.getInstance(activity.applicationContext).setUserId(loginResponse.user.userId.toInt().toString())
        FirebaseAnalytics.getInstance(activity.applicationContext).setUserProperty("Device", Build.MODEL)
        FirebaseAnalytics.getInstance(activity.applicationContext).setUserProperty("TimeZone", TimeZone.getDefault().displayName)
        FirebaseAnalytics.getInstance(activity.applicationContext).logEvent("Registration", null)

        activity.app.auth.currentUser!!.getIdToken(true)
                    .addOnCompleteListener(SignUpTokenRefreshListener(this))
    }
}
