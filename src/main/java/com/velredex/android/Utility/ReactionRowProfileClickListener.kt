/*
 * Opens the reacting user's profile when a reaction row is tapped, sending the reaction's user_id
 * as the USER_ID extra.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.ReactionBreakdown

class ReactionRowProfileClickListener(
    private val context: BaseActivity,
    private val post: ReactionBreakdown
) : View.OnClickListener  {

    /**
     * The clicked view is ignored, so each row needs its own instance.
     */
    override fun onClick(v: View?) {
        val intent =
            Intent(context, ProfileActivityRework::class.java)
                .putExtra("USER_ID", post.user_id)
        context.startActivity(intent)
    }


}
