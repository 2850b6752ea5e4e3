/*
 * Shows an attachment fixed at construction in the fullscreen dialog. Only the creator comes from
 * the comment holder, read at click time, so the image stays the same while the credited creator
 * follows the holder.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.Comment
import kotlin.jvm.internal.Ref

class CommentTwoAttachmentFixedClickListener (
    private val context: BaseActivity,
    private val attachment: Attachment,
    private val comment2: Ref.ObjectRef<Comment>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        context.showFullscreenImageDialog(
            attachment,
            comment2.element.creator
        )
    }
}
