/*
 * Marks the second plan card as selected on a click. It restyles both cards and their texts,
 * records plan 2 as the purchase choice and enables the subscribe button. Views and colours come
 * through shared Refs, so other listeners holding the same Refs see these changes.
 */
package com.velredex.android.Activities

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.velredex.android.R

import kotlin.jvm.internal.Ref

class SubsPlanSelectListener(private val activity: BaseActivity, private val premiumSelect: Ref.ObjectRef<CardView>, private val proSelect: Ref.ObjectRef<CardView>, private val title1: Ref.ObjectRef<TextView>, private val teal: Ref.IntRef, private val sub1_1: Ref.ObjectRef<TextView>, private val bodygrey: Ref.IntRef, private val sub1_2: Ref.ObjectRef<TextView>, private val title2: Ref.ObjectRef<TextView>, private val white: Ref.IntRef, private val sub2_1: Ref.ObjectRef<TextView>, private val sub2_2: Ref.ObjectRef<TextView>, private val subPurchasePref: Ref.IntRef, private val subscribeButton: Ref.ObjectRef<Button>) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The first card gets the plain background and the second the deep teal one, so only the
        // second plan appears highlighted.
        premiumSelect.element.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.you_bg_color))
        proSelect.element.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.deep_teal))
        title1.element.setTextColor(teal.element)
        sub1_1.element.setTextColor(bodygrey.element)
        sub1_2.element.setTextColor(bodygrey.element)
        title2.element.setTextColor(white.element)
        sub2_1.element.setTextColor(white.element)
        sub2_2.element.setTextColor(white.element)
        // SubsPurchaseClickListener reads this value at click time, so a purchase made afterwards
        // bills plan 2.
        subPurchasePref.element = 2
        subscribeButton.element.isEnabled = true
        subscribeButton.element.setTextColor(white.element)
    }
}
