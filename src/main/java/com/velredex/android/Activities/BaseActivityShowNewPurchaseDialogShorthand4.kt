/*
 * Click handler for the third option of the new purchase dialog. It plays a popup sound, colors
 * the third card deep teal with white text, and resets the other two cards to lighter colors with
 * teal titles and grey body text. It then stores -1 as the purchase preference and enables the
 * subscribe button. Every view and color comes from a Ref holder shared with the code that built
 * the dialog, and each holder is read when the click happens.
 */
package com.velredex.android.Activities

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.velredex.android.R
import com.velredex.android.Util.AudioManager

import kotlin.jvm.internal.Ref

/**
 * Each holder must contain the view type its cast expects, or the cast fails. The IntRef colors go
 * straight to setTextColor, so they must hold resolved color values, not resource ids. Only title3
 * and sub3_2 of the third option are recolored.
 */
internal class BaseActivityShowNewPurchaseDialogShorthand4(private val activity: BaseActivity, private val bundle1: Ref.ObjectRef<*>, private val bundle2: Ref.ObjectRef<*>, private val bundle3: Ref.ObjectRef<*>, private val title1: Ref.ObjectRef<*>, private val teal: Ref.IntRef, private val sub1_1: Ref.ObjectRef<*>, private val bodygrey: Ref.IntRef, private val sub1_2: Ref.ObjectRef<*>, private val title2: Ref.ObjectRef<*>, private val sub2_1: Ref.ObjectRef<*>, private val sub2_2: Ref.ObjectRef<*>, private val title3: Ref.ObjectRef<*>, private val white: Ref.IntRef, private val sub3_2: Ref.ObjectRef<*>, private val subPurchasePref: Ref.IntRef, private val subscribeButton: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View) {
        AudioManager.getInstance(activity).playSound(R.raw.ui_popup_v2)
        (bundle1.element as CardView)
                .setCardBackgroundColor(ContextCompat.getColor(activity, R.color.you_bg_color))
        (bundle2.element as CardView)
                .setCardBackgroundColor(ContextCompat.getColor(activity, R.color.bright_teal))
        (bundle3.element as CardView)
                .setCardBackgroundColor(ContextCompat.getColor(activity, R.color.deep_teal))
        (title1.element as TextView).setTextColor(teal.element)
        (sub1_1.element as TextView).setTextColor(bodygrey.element)
        (sub1_2.element as TextView).setTextColor(bodygrey.element)
        (title2.element as TextView).setTextColor(teal.element)
        (sub2_1.element as TextView).setTextColor(bodygrey.element)
        (sub2_2.element as TextView).setTextColor(bodygrey.element)
        (title3.element as TextView).setTextColor(white.element)
        (sub3_2.element as TextView).setTextColor(white.element)
        // The preference is written before the subscribe button is enabled. A subscribe click can
        // therefore only follow this write.
        subPurchasePref.element = -1
        (subscribeButton.element as Button).isEnabled = true
        (subscribeButton.element as Button).setTextColor(white.element)
    }
}
