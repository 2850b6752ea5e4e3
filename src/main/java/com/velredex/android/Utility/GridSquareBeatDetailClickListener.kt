/*
 * Tapping a beat's grid square plays the tap sound and then opens the beat detail screen, with the
 * whole beat passed as the BEAT extra.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.BeatDetailActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

class GridSquareBeatDetailClickListener(private val context: BaseActivity, private val beat: Beat) : View.OnClickListener {

    override fun onClick(view: View?) {
        // If getInstance returns null, the sound is skipped and navigation still happens.
        AudioManager.getInstance(context)?.playSound(R.raw.ui_tappingintoexperience)
        context.startActivity(Intent(context, BeatDetailActivity::class.java).apply {
            putExtra("BEAT", beat)
        })
    }

}
