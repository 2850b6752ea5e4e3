package com.velredex.android.Activities

import com.velredex.android.DataModels.LoginResponseJava
import io.reactivex.functions.Consumer

/**
 * After a biometric pass with the saved email and password: the new session completes the pass.
 */
class StartSessionSuccessConsumer(private val callback: AuthenticationCheckCallback) : Consumer<LoginResponseJava> {
    override fun accept(response: LoginResponseJava) {
        callback.activity.fingerprintPass()
    }
}
