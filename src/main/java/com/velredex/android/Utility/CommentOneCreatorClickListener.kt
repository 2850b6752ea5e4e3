/*
 * Opens the profile screen for the creator of the comment in the holder when the view is clicked.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Comment
import kotlin.jvm.internal.Ref

class CommentOneCreatorClickListener (
    private val context: BaseActivity,
    private val comment1: Ref.ObjectRef<Comment>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The creator's userId is read from the holder at click time, not when the listener is
        // built, and it is sent under "USER_ID", the key every profile-opening listener here uses.
        val intent = Intent(context, ProfileActivityRework::class.java)
        intent.putExtra(
            "USER_ID",
            comment1.element.creator.userId
        )
        context.startActivity(intent)
    }
}
