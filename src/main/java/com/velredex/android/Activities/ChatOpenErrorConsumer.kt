/*
 * Prints the throwable's stack trace and otherwise ignores the error.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

object ChatOpenErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
