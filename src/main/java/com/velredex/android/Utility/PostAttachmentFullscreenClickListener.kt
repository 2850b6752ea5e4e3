/*
 * Opens the post's first attachment fullscreen with the post's creator when clicked. The post must
 * have one or more attachments.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Post

class PostAttachmentFullscreenClickListener (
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
