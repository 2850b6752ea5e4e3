/*
 * On a click on a reaction breakdown row, opens the profile screen for that row's user and hands
 * its user_id over under USER_ID.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.ReactionBreakdown

class CommentReactionUserRowClickListener(private val context: BaseActivity, private val post: ReactionBreakdown) : View.OnClickListener {

    override fun onClick(view: View?) {
        context.startActivity(Intent(context, ProfileActivityRework::class.java).apply {
            putExtra("USER_ID", post.user_id)
        })
    }
}
