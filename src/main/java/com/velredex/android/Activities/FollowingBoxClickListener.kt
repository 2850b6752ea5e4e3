/*
 * Calls the activity's toggleFollow when a user who already follows the beat taps the follow box.
 */
package com.velredex.android.Activities

import android.view.View

internal class FollowingBoxClickListener(private val consumer: BeatLoadConsumer) : View.OnClickListener {

    override fun onClick(view: View) {
        consumer.activity.toggleFollow()
    }
}
