/*
 * Taps open the profile screen of one participant in a multi-user chat thread, sending that
 * participant's user id under the USER_ID extra.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.ThreadUser

class MultiUserChatProfileClickOne (
    private val context: BaseActivity,
    private val user: ThreadUser
): View.OnClickListener {
    override fun onClick(view: View?) {
        val intent = Intent(context, ProfileActivityRework::class.java)
        intent.putExtra("USER_ID", user.userId)
        context.startActivity(intent)
    }
}
