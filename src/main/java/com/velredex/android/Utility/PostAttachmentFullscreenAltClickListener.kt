/*
 * On click, shows the post's first attachment in the fullscreen dialog, credited to the post's
 * creator. The post needs at least one attachment.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Post

class PostAttachmentFullscreenAltClickListener (
    private val context: BaseActivity,
    private val post: Post
) : View.OnClickListener {
    override fun onClick(v: View?) {
        context.showFullscreenImageDialog(
            post.attachments.get(0),
            post.creator
        )
    }
}
