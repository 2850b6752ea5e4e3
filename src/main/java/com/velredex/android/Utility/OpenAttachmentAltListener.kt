/*
 * Click listener that parses the first attachment's URL and opens it with any app handling
 * ACTION_VIEW.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.net.Uri
import android.view.View

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.ChatMessage

internal class OpenAttachmentAltListener(
    private val message: ChatMessage,
    private val context: BaseActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val uri = Uri.parse((message.attachments[0] as Attachment).url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // If no app can view the URI, startActivity throws ActivityNotFoundException, which is not
        // caught here.
        context.startActivity(intent)
    }
}
