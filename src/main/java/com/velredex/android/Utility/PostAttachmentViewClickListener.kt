/*
 * Opens the URL of the post's first attachment in whichever app handles ACTION_VIEW for that URI.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.net.Uri
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Post

class PostAttachmentViewClickListener (
    private val post: Post,
    private val context: BaseActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val href = Uri.parse(post.attachments.get(0).url)
        val intent = Intent(Intent.ACTION_VIEW, href)
        // startActivity throws ActivityNotFoundException if no installed app can view the URI.
        context.startActivity(intent)
    }
}
