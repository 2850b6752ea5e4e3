/*
 * An animator update listener that ignores every update, shared as a single object.
 */
package com.velredex.android.Activities

import android.animation.ValueAnimator

object WaveNoOpUpdateListener: ValueAnimator.AnimatorUpdateListener  {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Intentionally does nothing.
    }
}
