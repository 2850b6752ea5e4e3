/*
 * After the fade ends, calls successVibrate(true). If preppedIntent is set, it starts that intent
 * with a fade transition and finishes the activity; otherwise it clears animating and the loading
 * state.
 */
package com.velredex.android.Activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class WaveFinishListener(private val outer: WaveAnimationEndListener) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        outer.activity.successVibrate(true)
        if (null != outer.activity.preppedIntent) {
            outer.activity.startActivity(outer.activity.preppedIntent)
            outer.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            outer.activity.finish()
        }
        else {
            outer.activity.animating = false
            outer.activity.setLoading(false)
        }
    }
}
