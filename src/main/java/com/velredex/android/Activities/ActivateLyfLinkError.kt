package com.velredex.android.Activities

import io.reactivex.functions.Consumer

/**
 * Error handler for the property 2 sync; it only prints the stack trace.
 */
internal object ActivateLyfLinkError : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
