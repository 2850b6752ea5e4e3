/*
 * Click handler for the first of the subscription dialog's two options. It colors the first card
 * deep teal with white text, and the other card bright teal with a teal title and grey body text.
 * It then stores 1 as the purchase preference and enables the subscribe button with white text.
 * Unlike the new purchase handler, it plays no sound.
 */
package com.velredex.android.Activities

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.velredex.android.R

import kotlin.jvm.internal.Ref

/**
 * Each ObjectRef must hold the view type its cast expects. Each IntRef must hold a resolved color
 * value, because it goes straight to setTextColor, while the card colors are resolved here through
 * ContextCompat.
 */
internal class BaseActivityShowSubsPurchaseDialog1(private val activity: BaseActivity, private val premiumSelect: Ref.ObjectRef<*>, private val proSelect: Ref.ObjectRef<*>, private val title1: Ref.ObjectRef<*>, private val white: Ref.IntRef, private val sub1_1: Ref.ObjectRef<*>, private val sub1_2: Ref.ObjectRef<*>, private val title2: Ref.ObjectRef<*>, private val teal: Ref.IntRef, private val sub2_1: Ref.ObjectRef<*>, private val bodygrey: Ref.IntRef, private val sub2_2: Ref.ObjectRef<*>, private val subPurchasePref: Ref.IntRef, private val subscribeButton: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View) {
        (premiumSelect.element as CardView).setCardBackgroundColor(ContextCompat.getColor(activity, R.color.deep_teal))
        (proSelect.element as CardView).setCardBackgroundColor(ContextCompat.getColor(activity, R.color.bright_teal))
        (title1.element as TextView).setTextColor(white.element)
        (sub1_1.element as TextView).setTextColor(white.element)
        (sub1_2.element as TextView).setTextColor(white.element)
        (title2.element as TextView).setTextColor(teal.element)
        (sub2_1.element as TextView).setTextColor(bodygrey.element)
        (sub2_2.element as TextView).setTextColor(bodygrey.element)
        // The preference is written before the subscribe button is enabled, so the button never
        // becomes clickable without this option's value stored.
        subPurchasePref.element = 1
        (subscribeButton.element as Button).setEnabled(true)
        (subscribeButton.element as Button).setTextColor(white.element)


    }
}
