/*
 * On click, shows the given attachment in the activity's fullscreen image dialog, together with
 * the creator of the comment the Ref holds at click time.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.Comment
import kotlin.jvm.internal.Ref

internal class ShowAttachmentListener(private val context: BaseActivity, private val attachment: Attachment, private val comment: Ref.ObjectRef<Comment>) : View.OnClickListener{
    override fun onClick(view: View?) {
        context.showFullscreenImageDialog(attachment, comment.element.creator)
    }
}
