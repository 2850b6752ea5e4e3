/*
 * Opens post creation through the activity when the creator taps the empty beat state.
 */
package com.velredex.android.Activities

import android.view.View

internal class CreatePostClickListener(private val consumer: BeatPostsConsumer) : View.OnClickListener {

    override fun onClick(v: View) {
        consumer.activity.createPostIntentMaker()
    }
}
