package com.velredex.android.Activities

import io.reactivex.functions.Consumer

/**
 * The saved email and password no longer start a session: the check fails, which logs out.
 */
class StartSessionFailureConsumer(private val callback: AuthenticationCheckCallback) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
        callback.activity.fingerprintFail()
        callback.activity.logOut(false)
    }
}
