/*
 * Opens the profile of the creator behind a friend request. The whole creator object goes under
 * USER_CREATOR_KEY and its userId under USER_ID.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Creator

class FriendRequestProfileClickListener (private val context: BaseActivity, private val beat: Creator) : View.OnClickListener {

    override fun onClick(view: View?) {
        context.apply {
            Intent(this, ProfileActivityRework::class.java).run {
                putExtra("USER_CREATOR_KEY", beat)
                putExtra("USER_ID", beat.userId)
                // this@apply names the activity, because plain this inside run is the Intent.
                this@apply.startActivity(this)
            }
        }
    }

}
