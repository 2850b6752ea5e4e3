/*
 * Rx error handler that prints the stack trace and does not rethrow.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

object RefreshBeatErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
