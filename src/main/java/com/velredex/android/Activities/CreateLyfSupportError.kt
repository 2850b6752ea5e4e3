/*
 * Error handler for creating a support thread; it only prints the stack trace.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

internal object CreateLyfSupportError : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
