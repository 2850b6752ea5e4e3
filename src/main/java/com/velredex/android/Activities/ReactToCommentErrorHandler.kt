/*
 * Error path for comment reactions: it only prints the stack trace.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

object ReactToCommentErrorHandler : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

}
