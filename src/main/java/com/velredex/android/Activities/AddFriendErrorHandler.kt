/*
 * Rx error consumer that only prints the failure's stack trace.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

object AddFriendErrorHandler : Consumer<Throwable>{
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}
