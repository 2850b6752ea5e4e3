/*
 * On click, shows the first attachment of the comment in the holder fullscreen with its creator.
 * The comment is read at click time and needs at least one attachment.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Comment
import kotlin.jvm.internal.Ref

class CommentTwoAttachmentAltClickListener(
    private val context: BaseActivity,
    private val comment2: Ref.ObjectRef<Comment>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        context.showFullscreenImageDialog(comment2.element.attachments.get(0), comment2.element.creator)
    }
}
