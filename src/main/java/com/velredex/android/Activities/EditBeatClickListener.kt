/*
 * Starts the activity's launchEditProfile flow when the creator taps edit beat.
 */
package com.velredex.android.Activities

import android.view.View

internal class EditBeatClickListener(private val consumer: BeatPostsConsumer) : View.OnClickListener {
    override fun onClick(view: View) {
        consumer.activity.launchEditProfile()
    }
}
