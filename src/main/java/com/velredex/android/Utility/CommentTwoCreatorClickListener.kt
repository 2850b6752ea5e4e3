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

class CommentTwoCreatorClickListener (
    private val context: BaseActivity,
    private val comment2: Ref.ObjectRef<Comment>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The userId is taken from the holder at click time, not at construction, and is passed
        // under "USER_ID", the same key the other profile-opening listeners use.
        val intent = Intent(context, ProfileActivityRework::class.java)
        intent.putExtra(
            "USER_ID",
            comment2.element.creator.userId
        )
        context.startActivity(intent)
    }
}
