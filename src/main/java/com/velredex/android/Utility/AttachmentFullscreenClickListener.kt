/*
 * Opens the fullscreen image dialog for one fixed attachment when the view is clicked, and credits
 * the image to the post's creator.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.Post

class AttachmentFullscreenClickListener (
    private val context: BaseActivity,
    private val attachment: Attachment,
    private val post: Post
) : View.OnClickListener {
    override fun onClick(v: View?) {
        context.showFullscreenImageDialog(attachment, post.creator)
    }
}
