/*
 * Click listener that opens one given attachment in the activity's fullscreen image dialog, always
 * passing the message creator whatever its anonymous flag.
 */
package com.velredex.android.Utility

import android.view.View

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.ChatMessage

internal class AttachmentAltClickListener(private val context: BaseActivity, private val attachment: Attachment, private val message: ChatMessage) : View.OnClickListener {
    override fun onClick(view: View?) {
        context.showFullscreenImageDialog(attachment, message.creator)
    }
}
