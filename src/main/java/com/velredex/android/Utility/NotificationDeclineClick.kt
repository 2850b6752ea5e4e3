/*
 * Taps decline a friend request from a notification: the deny sound plays first, then the
 * notification's user, converted with toCreator, is passed to declineFriend on the supplied
 * interface.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Notification
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces

class NotificationDeclineClick(
    private val context: BaseActivity,
    private val iface: Interfaces.FriendRequestInterface,
    private val beat: Notification
): View.OnClickListener {
    override fun onClick(v: View?) {
        AudioManager.getInstance(context)?.playSound(R.raw.ui_friendrequestdeny)
        iface.declineFriend(beat.user.toCreator())
    }
}
