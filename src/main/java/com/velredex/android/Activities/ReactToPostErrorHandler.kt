/*
 * Error path for post reactions: it only prints the stack trace, and no refresh follows.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

object ReactToPostErrorHandler : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

}
