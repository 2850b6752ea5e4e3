/*
 * Shows the first attachment of the comment in the holder fullscreen, along with its creator. The
 * holder is read at click time, so it shows whatever comment it holds then, and that comment needs
 * at least one attachment.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Comment
import kotlin.jvm.internal.Ref

class CommentOneAttachmentClickListener (
    private val context: BaseActivity,
    private val comment1: Ref.ObjectRef<Comment>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        context.showFullscreenImageDialog(
            comment1.element.attachments.get(0),
            comment1.element.creator
        )
    }
}
