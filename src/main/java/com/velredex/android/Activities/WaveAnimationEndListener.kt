package com.velredex.android.Activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

/**
 * When the wave animation ends, calls successVibrate(false) and starts a 500 ms animation from
 * progressLower to progressUpper. WaveAlphaUpdateListener fades the view and WaveFinishListener
 * handles the end.
 */
class WaveAnimationEndListener(val activity: SignUpActivity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        val animator = ValueAnimator.ofInt(activity.progressLower, activity.progressUpper)
        activity.successVibrate(false)
        animator.duration = 500
        animator.addUpdateListener(WaveAlphaUpdateListener(this))
        animator.addListener(WaveFinishListener(this))
        animator.start()
    }
}
