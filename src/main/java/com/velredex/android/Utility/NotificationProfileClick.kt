/*
 * Taps mark the notification as read through the activity before opening the profile screen of the
 * user behind it.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Notification

class NotificationProfileClick (
    private val context: BaseActivity,
    private val beat: Notification
): View.OnClickListener {

    override fun onClick(v: View?) {
        context.setNotificationRead(beat)
        val intent = Intent(context, ProfileActivityRework::class.java)
        // The full user object and its id are both sent, under USER and USER_ID respectively.
        intent.putExtra("USER", beat.user)
        intent.putExtra("USER_ID", beat.user.userId)
        context.startActivity(intent)
    }
}
