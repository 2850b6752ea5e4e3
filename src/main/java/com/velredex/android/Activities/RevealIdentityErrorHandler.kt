/*
 * A reactive error consumer that only prints each throwable's stack trace.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

object RevealIdentityErrorHandler: Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
