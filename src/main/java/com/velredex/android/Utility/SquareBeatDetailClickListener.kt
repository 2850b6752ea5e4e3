/*
 * Tapping a square beat item plays a tap sound and then opens the beat detail screen, handing over
 * the beat under the BEAT extra.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.BeatDetailActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

class SquareBeatDetailClickListener(private val context: BaseActivity, private val beat: Beat): View.OnClickListener {

    override fun onClick(v: View?) {
        // When no audio manager instance is returned, the sound is skipped but navigation still
        // runs.
        AudioManager.getInstance(context)?.playSound(R.raw.ui_tappingintoexperience)

        context.startActivity(Intent(context, BeatDetailActivity::class.java).putExtra("BEAT", beat))
    }
}
