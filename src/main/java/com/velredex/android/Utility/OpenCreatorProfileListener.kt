/*
 * On click, opens the profile activity for the creator of a comment, passing that creator's user
 * id as USER_ID.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Comment
import kotlin.jvm.internal.Ref

internal class OpenCreatorProfileListener(private val context: BaseActivity, private val comment: Ref.ObjectRef<Comment>) : View.OnClickListener{
    override fun onClick(view: View?) {
        val intent = Intent(context, ProfileActivityRework::class.java)
        // The comment is read through the Ref holder at click time, so the comment the holder
        // points to then is used.
        intent.putExtra("USER_ID", comment.element.creator.userId)
        context.startActivity(intent)
    }
}
