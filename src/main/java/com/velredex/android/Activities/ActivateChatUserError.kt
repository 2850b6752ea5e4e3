/*
 * Error handler for the remote user fetch that follows enabling chat; it only prints the stack
 * trace.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

internal object ActivateChatUserError : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
