/*
 * Error consumer that receives any Throwable and takes no action.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

internal object ToggleFollowErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        //no-op
    }
}
