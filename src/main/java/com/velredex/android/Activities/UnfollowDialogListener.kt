/*
 * Handles the unfollow dialog button. It dismisses the dialog, switches the follow box back to its
 * not-following look, and clears userFollowsBeat right away. Then it asks the user manager to
 * unfollow the beat: success reloads the activity's data, and errors are ignored.
 */
package com.velredex.android.Activities

import android.content.DialogInterface
import android.view.View

import androidx.core.content.ContextCompat

import com.velredex.android.R

internal class UnfollowDialogListener(val activity: BeatDetailActivity) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
        activity.followPrompt.setTextColor(activity.getColor(R.color.another_mint_color))
        activity.followPrompt.text = activity.getString(R.string.follow_beat)
        activity.followIcon.backgroundTintList = ContextCompat.getColorStateList(activity, R.color.another_mint_color)
        activity.followBox.visibility = View.VISIBLE
        activity.followerContainer.visibility = View.GONE
        activity.userFollowsBeat = false
        // If compositeDisposable is null, the safe call skips its argument, so unfollowBeat is
        // never subscribed.
        activity.compositeDisposable?.add(activity.userManager!!.unfollowBeat(activity.beat)
            .subscribe(
                UnfollowSuccessConsumer(this),
                UnfollowErrorConsumer
            )
        )
    }
}
