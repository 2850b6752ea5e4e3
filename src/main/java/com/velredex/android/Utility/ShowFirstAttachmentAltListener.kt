/*
 * On click, shows the first attachment of the Ref's comment in the fullscreen image dialog, along
 * with its creator.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Comment
import kotlin.jvm.internal.Ref

internal class ShowFirstAttachmentAltListener(private val context: BaseActivity, private val comment: Ref.ObjectRef<Comment>) : View.OnClickListener{
    override fun onClick(view: View?) {
        // attachments[0] throws on an empty list.
        context.showFullscreenImageDialog(comment.element.attachments[0], comment.element.creator)
    }
}
