/*
 * Taps accept a friend request from a notification: the positive action sound plays first, then
 * the notification's user, converted with toCreator, is passed to addFriend on the supplied
 * interface.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Notification
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces

class NotificationAddFriendClick(
    private val context: BaseActivity,
    private val iface: Interfaces.FriendRequestInterface,
    private val beat: Notification
): View.OnClickListener {
    override fun onClick(v: View?) {
        AudioManager.getInstance(context)?.playSound(R.raw.action_positive)
        iface.addFriend(beat.user.toCreator())
    }
}
