/*
 * Long-pressing a beat's grid square plays the long-hold sound, then shows an options sheet. The
 * signed-in user gets the owner's sheet for a beat they created and the viewer's sheet for anyone
 * else's beat. Returning true marks the press as handled.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.Fragments.BottomSheet.BeatOptionsBottomSheet
import com.velredex.android.Fragments.BottomSheet.ViewerBeatOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

class GridSquareBeatOptionsLongClickListener(private val context: BaseActivity, private val beat: Beat) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        AudioManager.getInstance(context)?.playSound(R.raw.ui_longhold)
        context.apply {
            // userManager must be set when this runs, since !! throws if it is null.
            if (beat.creator.userId == userManager!!.user.userId) {
                BeatOptionsBottomSheet.newInstance(beat, context).run {
                    this.show(supportFragmentManager, tag)
                }
            } else {
                ViewerBeatOptionsBottomSheet.newInstance(beat, context).run {
                    this.show(supportFragmentManager, tag)
                }
            }
        }

        return true
    }
}
