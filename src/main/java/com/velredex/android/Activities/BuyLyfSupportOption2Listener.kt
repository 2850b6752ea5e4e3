/*
 * Handles a tap on the second of three support options. It highlights card two, dims the others,
 * stores the option's code in the shared subPurchasePref and enables the subscribe button. Views
 * and colors come through Ref holders shared with the sibling option listeners, so all three
 * listeners restyle the same nine text views. Whichever listener ran last decides both the look
 * and the stored code.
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

class BuyLyfSupportOption2Listener(
        private val activity: BaseActivity,
        private val bundle1: Ref.ObjectRef<*>,
        private val bundle2: Ref.ObjectRef<*>,
        private val bundle3: Ref.ObjectRef<*>,
        private val title1: Ref.ObjectRef<*>,
        private val teal: Ref.IntRef,
        private val sub1_1: Ref.ObjectRef<*>,
        private val bodygrey: Ref.IntRef,
        private val sub1_2: Ref.ObjectRef<*>,
        private val title2: Ref.ObjectRef<*>,
        private val white: Ref.IntRef,
        private val sub2_1: Ref.ObjectRef<*>,
        private val sub2_2: Ref.ObjectRef<*>,
        private val title3: Ref.ObjectRef<*>,
        private val sub3_1: Ref.ObjectRef<*>,
        private val sub3_2: Ref.ObjectRef<*>,
        private val subPurchasePref: Ref.IntRef,
        private val subscribeButton: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(view: View) {

        AudioManager.getInstance(this.activity)!!.playSound(R.raw.ui_popup_v2)
        var b1=bundle1.element as CardView
        var b2=bundle2.element as CardView
        var b3=bundle3.element as CardView

        // Unlike the first and third options, no card gets bright_teal here. Both unselected cards
        // take you_bg_color while the chosen one is deep_teal.
        b1.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.you_bg_color))
        b2.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.deep_teal))
        b3.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.you_bg_color))
        (title1.element as TextView).setTextColor(teal.element)
        (sub1_1.element as TextView).setTextColor(bodygrey.element)
        (sub1_2.element as TextView).setTextColor(bodygrey.element)
        (title2.element as TextView).setTextColor(white.element)
        (sub2_1.element as TextView).setTextColor(white.element)
        (sub2_2.element as TextView).setTextColor(white.element)
        (title3.element as TextView).setTextColor(teal.element)
        (sub3_1.element as TextView).setTextColor(bodygrey.element)
        (sub3_2.element as TextView).setTextColor(bodygrey.element)
        // Code 6 is what BuyLyfSupportPurchaseListener hands to promptNewCoinBilling if this is
        // the last option tapped before the purchase.
        subPurchasePref.element = 6
        (subscribeButton.element as Button).isEnabled = true
        (subscribeButton.element as Button).setTextColor(white.element)
    }
}
