/*
 * Fades the wave loading view by setting alpha to one minus the animated integer over 100, so 25
 * gives 0.75.
 */
package com.velredex.android.Activities

import android.animation.ValueAnimator

class WaveAlphaUpdateListener(private val outer: WaveAnimationEndListener) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        outer.activity.waveLoadingView.alpha = 1.0f - (animation!!.animatedValue as Int).toFloat() / 100
    }
}
