/*
 * Click listener that shows its single stored attachment in the fullscreen image dialog, passing
 * the message creator on every click without checking anonymity.
 */
package com.velredex.android.Utility

import android.view.View

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.ChatMessage

internal class AttachmentClickListener(private val context: BaseActivity, private val attachment: Attachment, private val message: ChatMessage) : View.OnClickListener {
    override fun onClick(view: View?) {
        context.showFullscreenImageDialog(attachment, message.creator)
    }
}
