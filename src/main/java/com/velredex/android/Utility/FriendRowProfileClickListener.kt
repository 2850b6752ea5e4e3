/*
 * On a click on a friend row, opens that creator's profile screen. Only its userId goes in the
 * USER_ID extra, and the creator object itself is not sent.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Creator

class FriendRowProfileClickListener(private val context: BaseActivity, private val post: Creator) : View.OnClickListener {

    override fun onClick(view: View?) {
        context.startActivity(Intent(context, ProfileActivityRework::class.java).apply {
            putExtra("USER_ID", post.userId)
        })
    }

}
