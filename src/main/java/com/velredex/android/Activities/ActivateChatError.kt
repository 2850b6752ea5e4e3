package com.velredex.android.Activities

import io.reactivex.functions.Consumer

/**
 * Error handler for the property 1 sync; it only prints the stack trace.
 */
internal object ActivateChatError : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
