/*
 * Opens the creator's profile from a square beat item, except when the creator is flagged
 * anonymous.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Beat

class SquareBeatProfileClickListener(private val beat:Beat, private val context: BaseActivity): View.OnClickListener {

    override fun onClick(v: View?) {
        // For example, a flag of 0 opens the profile while a flag of 1 leaves the tap with no
        // effect.
        if(beat.creator.anonymousFlag <= 0) {
            val intent = Intent(context, ProfileActivityRework::class.java)
                .putExtra("USER_ID", beat.creator.userId)
            context.startActivity(intent)
        }
    }

}
