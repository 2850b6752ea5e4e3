/*
 * A clickable mention span. Tapping it starts the profile activity with the mentioned creator's
 * userId, and it is drawn without an underline.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Creator

class MentionClickableSpanAlt (
    private val context: BaseActivity,
    private val mention: Creator
) : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(context, ProfileActivityRework::class.java)
        intent.putExtra("USER_ID", mention.userId)
        context.startActivity(intent)
    }

    override fun updateDrawState(ds: TextPaint) {
        // Skipping super leaves out the default link colour as well as the underline, so the
        // mention renders in the surrounding text colour.
        ds.isUnderlineText = false
    }
}
