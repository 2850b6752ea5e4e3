/*
 * Taps on a single comment attachment open the full-screen image dialog for that attachment, with
 * the comment's creator passed alongside the image.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.Comment

class CommentAttachmentClick  (
    private val context: CommentDetailActivity,
    private val image: Attachment,
    private val comment: Comment
): View.OnClickListener {
    override fun onClick(v: View?) {
        context.showFullscreenImageDialog(image, comment.creator)
    }
}
