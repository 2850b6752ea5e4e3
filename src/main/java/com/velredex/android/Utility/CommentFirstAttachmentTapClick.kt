/*
 * Taps open the comment's first attachment in the full-screen image dialog, with the comment's
 * creator passed alongside the image.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.DataModels.Comment

class CommentFirstAttachmentTapClick (
    private val context: CommentDetailActivity,
    private val comment: Comment
): View.OnClickListener {
    override fun onClick(v: View?) {
        // The comment must have at least one attachment, because index 0 of an empty list throws.
        context.showFullscreenImageDialog(comment.attachments[0], comment.creator)
    }
}
