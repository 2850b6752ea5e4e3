package com.velredex.android.Activities

import com.velredex.android.DataModels.LoginResponseJava
import io.reactivex.functions.Consumer

/**
 * After a biometric pass with the saved email and password: the new session's token signs in to
 * Firebase, as the login button does, and that completes the pass. A failed sign-in fails the
 * check and logs out, as StartSessionFailureConsumer does.
 */
class StartSessionSuccessConsumer(private val callback: AuthenticationCheckCallback) : Consumer<LoginResponseJava> {
    override fun accept(response: LoginResponseJava) {
        callback.activity.app.auth.signInWithCustomToken(response.token!!)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        callback.activity.fingerprintPass()
                    } else {
                        task.exception?.printStackTrace()
                        callback.activity.fingerprintFail()
                        callback.activity.logOut(false)
                    }
                }
    }
}
