/*
 * Taps open the profile screen for the comment's creator, passing the creator's user id under the
 * USER_ID extra so the profile activity knows which user to load.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Comment

class CommentProfileClick (
    private val context: CommentDetailActivity,
    private val comment: Comment
): View.OnClickListener {

    override fun onClick(v: View?) {
        val intent = Intent(context, ProfileActivityRework::class.java)
        intent.putExtra("USER_ID", comment.creator?.userId)
        context.startActivity(intent)
    }
}
