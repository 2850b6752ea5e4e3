/*
 * Error handler for the support availability check; it only prints the stack trace.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

internal object CreateLyfSupportStatusError : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
