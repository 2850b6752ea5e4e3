/*
 * Opens the profile screen of the post's creator when the view is clicked, passing the creator's
 * id under "USER_ID".
 */
package com.velredex.android.Utility

import android.content.Intent
import android.util.Log
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Post
import java.io.Serializable

class PostCreatorClickListener (
    private val context: BaseActivity,
    private val post: Post
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Log.e("INFO", "LOAD PAGE!")
        val intent = Intent(context, ProfileActivityRework::class.java)
        // If creator is null, the safe call yields null before the cast, so a null "USER_ID" extra
        // is sent rather than an exception thrown.
        intent.putExtra(
            "USER_ID",
            post.creator?.userId as Serializable?
        )
        // The new-task flag changes how the profile activity is placed among the app's tasks.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
