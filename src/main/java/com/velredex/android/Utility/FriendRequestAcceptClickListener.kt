/*
 * Accepting a friend request plays the positive-action sound, then hands the requesting creator to
 * the callback's addFriend. Whoever implements FriendRequestInterface does the actual accept work.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Creator
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces

class FriendRequestAcceptClickListener(private val context: BaseActivity, private val callback: Interfaces.FriendRequestInterface, private val beat: Creator) : View.OnClickListener {

    override fun onClick(view: View?) {
        AudioManager.getInstance(context)?.playSound(R.raw.action_positive)
        callback.addFriend(beat)
    }
}
