/*
 * Prints failures of the remote-user fetch made by RefreshUserListener and changes nothing else.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

object RefreshUserErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
