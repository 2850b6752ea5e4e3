/*
 * Taps start VideoCallActivity for a chat participant. STARTING_CALL is set to true and the whole
 * ThreadUser object is carried under VIDEO_CALL_USER, which requires ThreadUser to be an
 * Intent-storable type.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.VideoCallActivity
import com.velredex.android.DataModels.ThreadUser

class MultiUserChatVideoCallClick (
    private val context: BaseActivity,
    private val user: ThreadUser
): View.OnClickListener {
    override fun onClick(view: View?) {
        val intent = Intent(context, VideoCallActivity::class.java)
        intent.putExtra("STARTING_CALL", true)
        intent.putExtra("VIDEO_CALL_USER", user)
        context.startActivity(intent)
    }
}
