/*
 * Fades the beat detail toolbar in as the app bar collapses. On each offset change it shows
 * conversationOptions2 only past 70% collapse, fades the header and title in over the first 300
 * pixels of scroll, and blends the back and more-options icon tint from white toward deep teal by
 * that same fraction.
 */
package com.velredex.android.Activities

import android.graphics.PorterDuff

import androidx.core.graphics.ColorUtils

import com.google.android.material.appbar.AppBarLayout
import com.velredex.android.R

internal class AppBarOffsetListener(private val consumer: BeatLoadConsumer) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Handle animating the Toolbar background
        val offsetFloat = (verticalOffset * -1).toFloat() // make it positive
        // progress is the collapsed fraction; with a scroll range of 400, an offset of -280 gives
        // 0.7, which reaches the threshold below.
        val progress = offsetFloat / appBarLayout.totalScrollRange
        val opacity = offsetFloat / 300f
        // Capped at 1: an offset of -150 gives 0.5, and -450 gives 1.
        val newTitleOpacity = if (opacity > 1) 1f else offsetFloat / 300f
        if(progress >= .70f) {
            consumer.activity.conversationOptions2.alpha = 1.0f
        } else {
            consumer.activity.conversationOptions2.alpha = 0.0f
        }
        consumer.activity.headerBackground.alpha = newTitleOpacity - 0.05f
        consumer.activity.postHeaderTitleContainer.alpha = newTitleOpacity
        val newColor = ColorUtils.blendARGB(consumer.activity.getColor(R.color.white), consumer.activity.getColor(R.color.deep_teal), newTitleOpacity)
        consumer.activity.back.setColorFilter(newColor, PorterDuff.Mode.SRC_IN)
        consumer.activity.moreOptions.setColorFilter(newColor, PorterDuff.Mode.SRC_IN)
    }
}
