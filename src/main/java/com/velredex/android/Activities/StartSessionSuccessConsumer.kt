package com.velredex.android.Activities

import com.velredex.android.DataModels.LoginResponseJava
import io.reactivex.functions.Consumer

/**
 * After a biometric pass with the saved email and password: the new session's token signs in to
 * Firebase, as the login button does, and that completes the pass.
 */
class StartSessionSuccessConsumer(private val callback: AuthenticationCheckCallback) : Consumer<LoginResponseJava> {
    override fun accept(response: LoginResponseJava) {
        callback.activity.app.auth.signInWithCustomToken(response.token!!)
                .addOnCompleteListener { callback.activity.fingerprintPass() }
    }
}
