/*
 * On click, shows the first attachment of the comment in the holder in the fullscreen dialog,
 * along with that comment's creator. The comment is read when the click happens, and it must have
 * at least one attachment.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Comment
import kotlin.jvm.internal.Ref

class CommentOneAttachmentAltClickListener (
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
