/*
 * Ignores unfollow errors, so the follow box keeps the look set before the request.
 */
package com.velredex.android.Activities

import io.reactivex.functions.Consumer

internal object UnfollowErrorConsumer : Consumer<Throwable>{
    override fun accept(e: Throwable) {
        // no-op
    }
}
