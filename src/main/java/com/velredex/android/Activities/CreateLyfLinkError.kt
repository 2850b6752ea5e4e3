package com.velredex.android.Activities

import io.reactivex.functions.Consumer

/**
 * Error handler for the category fetch; it only prints the stack trace.
 */
internal object CreateLyfLinkError : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
