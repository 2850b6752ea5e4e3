/*
 * Click listener that shows the message's first attachment in the fullscreen image dialog; it
 * needs at least one attachment and decides per click whether to pass the creator.
 */
package com.velredex.android.Utility

import android.view.View

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.ChatMessage

internal class ImageClickAltListener(
    private val message: ChatMessage,
    private val context: BaseActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The creator is only passed along for anonymous senders
        if (message.creator.anonymousFlag == null || message.creator.anonymousFlag != 1) {
            // A null flag or any value other than 1, such as 0, reaches this branch.
            context.showFullscreenImageDialog(message.attachments[0] as Attachment, null)
        } else {
            context.showFullscreenImageDialog(message.attachments[0] as Attachment, message.creator)
        }
    }
}
