/*
 * Taps open a multi-user chat participant's profile, doing the same as
 * MultiUserChatProfileClickOne: the user id goes under USER_ID.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.ThreadUser

class MultiUserChatProfileClickTwo (
    private val context: BaseActivity,
    private val user: ThreadUser
): View.OnClickListener {
    override fun onClick(view: View?) {
        val intent = Intent(context, ProfileActivityRework::class.java)
        intent.putExtra("USER_ID", user.userId)
        context.startActivity(intent)
    }
}
