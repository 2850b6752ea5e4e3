/*
 * A clickable text span that opens the mentioned creator's profile, by user id, when tapped.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Creator

class ProfileMentionSpan (
    private val context: CommentDetailActivity,
    private val mention: Creator
): ClickableSpan() {

    override fun onClick(widget: View) {
        val intent = Intent(context, ProfileActivityRework::class.java)
        intent.putExtra("USER_ID", mention.userId)
        context.startActivity(intent)
    }

    /**
     * super is not called, so ClickableSpan's default link colour and underline are never applied.
     * The text keeps its existing paint colour, and the underline is explicitly turned off.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
