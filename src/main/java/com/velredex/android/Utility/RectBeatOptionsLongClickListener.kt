/*
 * A long press on a rectangular beat plays a hold sound and shows an options bottom sheet. The
 * owner's sheet is shown when the signed-in user created the beat, and the viewer's sheet
 * otherwise.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.Fragments.BottomSheet.BeatOptionsBottomSheet
import com.velredex.android.Fragments.BottomSheet.ViewerBeatOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

class RectBeatOptionsLongClickListener(private val context: BaseActivity, private val beat: Beat):View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        AudioManager.getInstance(context)?.playSound(R.raw.ui_longhold)
        // Requires context.userManager to be set, because !! throws otherwise. Equal user ids
        // select the owner sheet.
        if(beat.creator.userId == context.userManager!!.user.userId) {
            val bottomSheetFragment = BeatOptionsBottomSheet.newInstance(beat, context)
            bottomSheetFragment.show(context.supportFragmentManager, bottomSheetFragment.tag)
        }else{
            val bottomSheetFragment = ViewerBeatOptionsBottomSheet.newInstance(beat, context)
            bottomSheetFragment.show(context.supportFragmentManager, bottomSheetFragment.tag)
        }
        // Returning true marks the long press as consumed, so no ordinary click follows it.
        return true
    }
}
