/*
 * Prints the stack trace of a failed purchase call and nothing else.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

object PurchaseErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
