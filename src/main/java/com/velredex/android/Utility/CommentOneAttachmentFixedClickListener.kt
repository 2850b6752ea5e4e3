/*
 * Shows an attachment fixed at construction in the fullscreen dialog. Only the creator is read
 * from the comment holder, at click time, so the image never changes but the credited creator can.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.Comment
import kotlin.jvm.internal.Ref

class CommentOneAttachmentFixedClickListener (
    private val context: BaseActivity,
    private val attachment: Attachment,
    private val comment1: Ref.ObjectRef<Comment>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        context.showFullscreenImageDialog(
            attachment,
            comment1.element.creator
        )
    }
}
