/*
 * Turns a mentioned creator in comment text into a tappable span that opens that creator's profile
 * screen.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Creator

class PostCommentClickableSpan(private val context: CommentDetailActivity, private val mention: Creator) : ClickableSpan() {
    /**
     * Super is not called, so the span keeps the surrounding text colour instead of the default
     * link styling.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        val intent = Intent(context, ProfileActivityRework::class.java)
        intent.putExtra("USER_ID", mention.userId)
        context.startActivity(intent)


    }


}
