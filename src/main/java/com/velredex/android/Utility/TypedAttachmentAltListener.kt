/*
 * Click listener that, on each click, picks one of three actions for the message's first
 * attachment from its typeId and the creator's anonymous flag.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.net.Uri
import android.view.View

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.ChatMessage

internal class TypedAttachmentAltListener(
    private val message: ChatMessage,
    private val context: BaseActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Attachments of type 5 are opened externally, others in the fullscreen image dialog
        if (message.attachments[0].typeId == null || message.attachments[0].typeId != 5) {
            if (message.creator.anonymousFlag == null || message.creator.anonymousFlag != 1) {
                // Reached when typeId is null or not 5 and the flag is null or not 1, for example
                // typeId 2 with flag 0.
                context.showFullscreenImageDialog( message.attachments[0], null)
            } else {
                context.showFullscreenImageDialog( message.attachments[0], message.creator)
            }
        } else {
            // Only typeId exactly 5 arrives here, whatever the anonymous flag; if no app can view
            // the URI, startActivity throws.
            val uri = Uri.parse((message.attachments[0] as Attachment).url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        }
    }
}
