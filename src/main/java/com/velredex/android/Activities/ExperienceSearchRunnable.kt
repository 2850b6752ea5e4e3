/*
 * Delayed search step for the experiences tab, posted by ExperienceSearchWatcher.
 */
package com.velredex.android.Activities

import com.velredex.android.R
import com.velredex.android.Util.AudioManager

class ExperienceSearchRunnable(val watcher : ExperienceSearchWatcher) : Runnable{
    override fun run() {
        val rework = watcher.rework
        // Skips the reload if the activity is gone or tab 2 is no longer selected.
        if(!rework.isDestroyed && rework.cTab == 2){
            AudioManager.getInstance(rework)?.playSound(R.raw.ui_search)
            rework.loadFollowedExperiences()
        }
    }
}
