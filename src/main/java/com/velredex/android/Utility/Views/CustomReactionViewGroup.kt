package com.velredex.android.Utility.Views

import android.view.View
import android.view.ViewGroup
import kotlin.Pair

// Square size: reading returns the width, writing sets both width and height.
internal var ViewGroup.LayoutParams.size: Int
    get() = width
    set(value) {
        width = value
        height = value
    }

private fun ViewGroup.forEach(action: (View) -> Unit) {
    for (childIndex in 0 until this.childCount) {
        val child = this.getChildAt(childIndex)
        action(child)
    }
}

/**
 * Linear interpolation between the pair's first and second values; see progressMove below.
 */
internal fun Pair<Int, Int>.progressMove(progress: Float) = progressMove(first, second, progress)

/**
 * e.g. from 10 to 15 at progress 0.5 gives 12, because toInt truncates 2.5 toward zero.
 */
private fun progressMove(from: Int, to: Int, progress: Float) = from + ((to - from) * progress).toInt()
