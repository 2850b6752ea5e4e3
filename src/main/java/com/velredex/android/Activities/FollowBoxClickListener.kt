/*
 * Calls the activity's toggleFollow when a user who does not follow the beat taps the follow box.
 */
package com.velredex.android.Activities

import android.view.View

internal class FollowBoxClickListener(private val consumer: BeatLoadConsumer) : View.OnClickListener {

    override fun onClick(view: View) {
        consumer.activity.toggleFollow()
    }
}
