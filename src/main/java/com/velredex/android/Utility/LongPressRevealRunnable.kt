/*
 * Reveals the reaction picker for a post when run, using the touch listener's activity, its
 * last-down holder and its view holder. Revealing plays a sound, then makes the five reaction
 * views and their background visible.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

class LongPressRevealRunnable(private val outer: BeatPostTouchListener) : Runnable {
    override fun run() {
        // Reveal the reaction picker only while the press is still held
        if (!outer.context.isDestroyed && outer.lastDown.element != null) {
            // A destroyed activity or a cleared lastDown makes the run do nothing, so no sound
            // plays and no views change.
            val manager: AudioManager? = AudioManager.getInstance(outer.context)
            manager?.playSound(R.raw.ui_longpresssupport2)
            // Each reaction view in the holder is nullable, and the safe calls skip any that are
            // missing.
            outer.holder.reaction1?.visibility = View.VISIBLE
            outer.holder.reaction2?.visibility = View.VISIBLE
            outer.holder.reaction3?.visibility = View.VISIBLE
            outer.holder.reaction4?.visibility = View.VISIBLE
            outer.holder.reaction5?.visibility = View.VISIBLE
            outer.holder.reactBackground?.visibility = View.VISIBLE
        }
    }
}
