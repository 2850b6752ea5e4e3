/*
 * Reacts to a tap on the first of three support options in a purchase dialog by restyling all
 * three cards and recording the choice. The views and color ints arrive wrapped in Ref holders
 * shared with the dialog's other listeners. Each element is read at click time, so it reflects
 * whatever the holder contains at that moment. The chosen code goes into subPurchasePref, which
 * BuyLyfSupportPurchaseListener later passes to promptNewCoinBilling.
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

class BuyLyfSupportOption1Listener(
        private val activity: BaseActivity,
        private val bundle1: Ref.ObjectRef<*>,
        private val bundle2: Ref.ObjectRef<*>,
        private val bundle3: Ref.ObjectRef<*>,
        private val title1: Ref.ObjectRef<*>,
        private val white: Ref.IntRef,
        private val sub1_1: Ref.ObjectRef<*>,
        private val sub1_2: Ref.ObjectRef<*>,
        private val title2: Ref.ObjectRef<*>,
        private val teal: Ref.IntRef,
        private val sub2_1: Ref.ObjectRef<*>,
        private val bodygrey: Ref.IntRef,
        private val sub2_2: Ref.ObjectRef<*>,
        private val title3: Ref.ObjectRef<*>,
        private val sub3_1: Ref.ObjectRef<*>,
        private val sub3_2: Ref.ObjectRef<*>,
        private val subPurchasePref: Ref.IntRef,
        private val subscribeButton: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(view:View) {

        AudioManager.getInstance(activity)!!.playSound(R.raw.ui_popup_v2)
        // Each holder must contain a CardView when clicked. A null or a different view type makes
        // the cast throw before any color changes.
        val b1=bundle1.element as CardView
        val b2=bundle2.element as CardView
        val b3=bundle3.element as CardView
        b1.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.deep_teal))
        b2.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.bright_teal))
        b3.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.you_bg_color))
        (title1.element as TextView).setTextColor(white.element)
        (sub1_1.element as TextView).setTextColor(white.element)
        (sub1_2.element as TextView).setTextColor(white.element)
        (title2.element as TextView).setTextColor(teal.element)
        (sub2_1.element as TextView).setTextColor(bodygrey.element)
        (sub2_2.element as TextView).setTextColor(bodygrey.element)
        (title3.element as TextView).setTextColor(teal.element)
        (sub3_1.element as TextView).setTextColor(bodygrey.element)
        (sub3_2.element as TextView).setTextColor(bodygrey.element)
        // Writes 1, replacing any code an earlier option click stored. The purchase listener reads
        // this shared value.
        subPurchasePref.element = 1
        (subscribeButton.element as Button).isEnabled = true
        (subscribeButton.element as Button).setTextColor(white.element)
    }
}
