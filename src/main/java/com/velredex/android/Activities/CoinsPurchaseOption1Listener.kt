/*
 * Handles a tap on the first of six coin purchase bundles. It repaints every bundle card along
 * with its title and subline, stores code 0 in the shared subPurchasePref and enables the
 * subscribe button. All views and color ints arrive as Ref holders that are read at click time.
 * The listener therefore acts on whatever the holders contain when the tap happens, not when the
 * listener was built.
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
 * Takes one CardView holder per bundle, a title and a subline TextView per bundle, and three color
 * ints. The constructor interleaves colors with views, so positional arguments must follow exactly
 * this order.
 */
class CoinsPurchaseOption1Listener(
        private val activity: BaseActivity,
        private val bundle1: Ref.ObjectRef<*>,
        private val bundle2: Ref.ObjectRef<*>,
        private val bundle3: Ref.ObjectRef<*>,
        private val bundle4: Ref.ObjectRef<*>,
        private val bundle5: Ref.ObjectRef<*>,
        private val bundle6: Ref.ObjectRef<*>,
        private val title1: Ref.ObjectRef<*>,
        private val white: Ref.IntRef,
        private val sub1: Ref.ObjectRef<*>,
        private val title2: Ref.ObjectRef<*>,
        private val teal: Ref.IntRef,
        private val sub2: Ref.ObjectRef<*>,
        private val bodygrey: Ref.IntRef,
        private val title3: Ref.ObjectRef<*>,
        private val sub3: Ref.ObjectRef<*>,
        private val title4: Ref.ObjectRef<*>,
        private val sub4: Ref.ObjectRef<*>,
        private val title5: Ref.ObjectRef<*>,
        private val sub5: Ref.ObjectRef<*>,
        private val title6: Ref.ObjectRef<*>,
        private val sub6: Ref.ObjectRef<*>,
        private val subPurchasePref: Ref.IntRef,
        private val subscribeButton: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(view: View) {

        AudioManager.getInstance(this.activity)!!.playSound(R.raw.ui_popup_v2)

        var b1 = bundle1.element as CardView
        var b2 = bundle2.element as CardView
        var b3 = bundle3.element as CardView
        var b4 = bundle4.element as CardView
        var b5 = bundle5.element as CardView
        var b6 = bundle6.element as CardView

        // Bundle 1 becomes deep_teal as the selection, bundle 5 gets bright_teal, and bundles 2,
        // 3, 4 and 6 return to you_bg_color.
        b1.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.deep_teal))
        b2.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.you_bg_color))
        b3.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.you_bg_color))
        b4.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.you_bg_color))
        b5.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.bright_teal))
        b6.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.you_bg_color))
        (title1.element as TextView).setTextColor(white.element)
        (sub1.element as TextView).setTextColor(white.element)
        (title2.element as TextView).setTextColor(teal.element)
        (sub2.element as TextView).setTextColor(bodygrey.element)
        (title3.element as TextView).setTextColor(teal.element)
        (sub3.element as TextView).setTextColor(bodygrey.element)
        (title4.element as TextView).setTextColor(teal.element)
        (sub4.element as TextView).setTextColor(bodygrey.element)
        (title5.element as TextView).setTextColor(teal.element)
        (sub5.element as TextView).setTextColor(bodygrey.element)
        (title6.element as TextView).setTextColor(teal.element)
        (sub6.element as TextView).setTextColor(bodygrey.element)
        // Stores 0 in the shared holder, replacing whatever code a previous selection left.
        subPurchasePref.element = 0
        (subscribeButton.element as Button).isEnabled = true
        (subscribeButton.element as Button).setTextColor(white.element)
    }
}
