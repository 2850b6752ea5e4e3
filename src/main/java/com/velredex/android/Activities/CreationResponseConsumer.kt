/*
 * Runs when account creation succeeds. It records the user ID, device model, time zone and a
 * Registration event in Firebase Analytics. Then it forces a fresh Firebase ID token, stores it on
 * the user manager and prepares an intent for FingerprintOptInActivity with JUST_SIGNED_UP set.
 * The intent is always saved in preppedIntent. It is started here only when the wave animation is
 * not running; otherwise WaveFinishListener starts it when the fade ends.
 */
package com.velredex.android.Activities

import android.os.Build
import android.content.Intent

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.GetTokenResult
import com.velredex.android.DataModels.LoginResponseJava

import io.reactivex.functions.Consumer

import java.util.TimeZone

class CreationResponseConsumer(private val outer: AccountCreationCompleteListener): Consumer<LoginResponseJava> {
    override fun accept(data: LoginResponseJava) {
        // The user ID goes through toInt before toString, so the analytics ID is written as an
        // integer.
        FirebaseAnalytics.getInstance(outer.activity.applicationContext).setUserId(data.user.userId.toInt().toString())
        FirebaseAnalytics.getInstance(outer.activity.applicationContext).setUserProperty("Device",Build.MODEL)
        FirebaseAnalytics.getInstance(outer.activity.applicationContext).setUserProperty("TimeZone", TimeZone.getDefault().displayName)
        FirebaseAnalytics.getInstance(outer.activity.applicationContext).logEvent("Registration",null)
        outer.activity.app.auth.currentUser!!
                .getIdToken(true)
                .addOnCompleteListener(object: OnCompleteListener<GetTokenResult> {
                    override fun onComplete(it: Task<GetTokenResult>) {
                        if (it.isSuccessful) {
                            outer.activity.userManager!!.authToken = it.result!!.token
                            val intent = Intent(outer.activity, FingerprintOptInActivity::class.java)
                            intent.putExtra("JUST_SIGNED_UP", true)
                            outer.activity.preppedIntent = intent
                            if (!outer.activity.animating) {
                                outer.activity.startActivity(intent)
                                outer.activity.finish()
                            }
                        } else {
                            // A failed refresh leaves preppedIntent unset, so WaveFinishListener
                            // only clears the loading state.
                            outer.activity.showGenericError()
                        }
                    }
                })

    }
}
