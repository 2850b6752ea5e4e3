package com.velredex.android.Utility

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Creator

/**
 * Opens the profile of a mention written as "@displayName" in the first of two comment previews.
 */
class FirstCommentNameMentionSpan(private val context: BaseActivity, private val mention: Creator) : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(context, ProfileActivityRework::class.java)
        // userId must be non-null by click time; the !! throws instead of opening the profile.
        intent.putExtra("USER_ID", mention.userId!!)
        context.startActivity(intent)
    }

    /**
     * Not calling super keeps the text's own colour and drops the link underline.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
