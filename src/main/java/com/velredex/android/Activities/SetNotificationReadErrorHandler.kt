/*
 * A failure to mark a notification read is only printed; no refresh follows.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

object SetNotificationReadErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
