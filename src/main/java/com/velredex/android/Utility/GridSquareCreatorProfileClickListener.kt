/*
 * Opens the creator's profile from a beat's grid square, but only when anonymousFlag is zero or
 * less. A positive flag makes the click do nothing.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Beat

class GridSquareCreatorProfileClickListener(private val beat: Beat, private val context: BaseActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (beat.creator.anonymousFlag <= 0) {
            context.startActivity(Intent(context, ProfileActivityRework::class.java).apply {
                putExtra("USER_ID", beat.creator.userId)
            })
        }
    }

}
