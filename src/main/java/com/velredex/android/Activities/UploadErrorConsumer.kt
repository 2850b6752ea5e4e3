/*
 * Prints the stack trace of each error passed to it.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

object UploadErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable?) {
        e!!.printStackTrace()
    }
}
