/*
 * Error handler that only prints the stack trace of the failure it receives.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

internal object OnCreateError : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
