/*
 * Receives a loaded beat and sets up the detail screen around it. It stores the beat, refreshes
 * the activity's data and lists, then picks controls by ownership. Non-creators get the
 * conversation bar and a follow box whose colours, text and click handler depend on whether the
 * beat is in the current user's following list. The creator gets the edit button instead. Last, it
 * attaches the app bar fade listener and hides the loader.
 */
package com.velredex.android.Activities

import android.view.View

import androidx.core.content.ContextCompat

import com.velredex.android.DataModels.Beat
import com.velredex.android.R

import io.reactivex.functions.Consumer

internal class BeatLoadConsumer(val activity: BeatDetailActivity) : Consumer<Beat>{
    override fun accept(data: Beat) {
        activity.beat = data
        activity.beatDataUpdated()
        activity.setupListViews()
        // Ownership is decided by user id. A beat with no creator gives null here, so it is
        // handled as not owned as long as the user's id is set. The !! throws if userManager is
        // null.
        if (activity.beat?.creator?.userId != activity.userManager!!.user.userId) {
            // hide the edit beat button
            activity.editBeat.visibility = View.GONE
            activity.emptyState.visibility = View.GONE
            activity.conversationBar.visibility = View.VISIBLE

            //Check if the user follows this beat
            for (beat in activity.userManager!!.user.following) {
                if (beat.beatId == activity.beat?.beatId) {
                    activity.userFollowsBeat = true
                    break
                }
            }

            if (!activity.userFollowsBeat) {
                activity.followPrompt.setTextColor(activity.getColor(R.color.another_mint_color))
                activity.followPrompt.text = activity.getString(R.string.follow_beat)
                activity.followIcon.backgroundTintList = ContextCompat.getColorStateList(activity, R.color.another_mint_color)
                activity.followBox.visibility = View.VISIBLE
                activity.followerContainer.visibility = View.GONE
                // This handler and the one in the following case both call toggleFollow; they
                // differ only in the look set before them.
                activity.followBox.setOnClickListener(FollowBoxClickListener(this))

            } else {
                activity.followPrompt.setTextColor(activity.getColor(R.color.google_button_text_color))
                activity.followPrompt.text = activity.getString(R.string.following)
                activity.followIcon.backgroundTintList = ContextCompat.getColorStateList(activity, R.color.google_button_text_color)
                activity.followBox.visibility = View.VISIBLE
                activity.followerContainer.visibility = View.VISIBLE
                activity.followBox.setOnClickListener(FollowingBoxClickListener(this))
            }
        } else {
            activity.editBeat.visibility = View.VISIBLE
            activity.followBox.visibility = View.GONE
            activity.emptyState.visibility = View.GONE
            activity.conversationBar.visibility = View.GONE
        }
        // Each call to accept adds another listener to the app bar.
        activity.mAppBar.addOnOffsetChangedListener(AppBarOffsetListener(this))
        activity.setLoader(false)
    }
}
