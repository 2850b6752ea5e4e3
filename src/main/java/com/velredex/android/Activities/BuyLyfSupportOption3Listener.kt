/*
 * Selects the third support option in the dialog. It plays a sound, repaints the three cards and
 * their nine labels, saves the option code in subPurchasePref and turns on the subscribe button.
 * It shares every Ref holder with the first and second option listeners, and each of them rewrites
 * all the same views, so after any tap the screen reflects only the most recently tapped option.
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

class BuyLyfSupportOption3Listener(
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
        private val sub2_1: Ref.ObjectRef<*>,
        private val sub2_2: Ref.ObjectRef<*>,
        private val title3: Ref.ObjectRef<*>,
        private val white: Ref.IntRef,
        private val sub3_1: Ref.ObjectRef<*>,
        private val sub3_2: Ref.ObjectRef<*>,
        private val subPurchasePref: Ref.IntRef,
        private val subscribeButton: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(view: View) {

        AudioManager.getInstance(this.activity)!!.playSound(R.raw.ui_popup_v2)
        var b1=bundle1.element as CardView
        var b2=bundle2.element as CardView
        var b3=bundle3.element as CardView

        // Worked example: after this click, card 3 is deep_teal with white text, card 2 is
        // bright_teal and card 1 is you_bg_color. Titles 1 and 2 turn teal and their sublines
        // bodygrey.
        b1.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.you_bg_color))
        b2.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.bright_teal))
        b3.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.deep_teal))
        (title1.element as TextView).setTextColor(teal.element)
        (sub1_1.element as TextView).setTextColor(bodygrey.element)
        (sub1_2.element as TextView).setTextColor(bodygrey.element)
        (title2.element as TextView).setTextColor(teal.element)
        (sub2_1.element as TextView).setTextColor(bodygrey.element)
        (sub2_2.element as TextView).setTextColor(bodygrey.element)
        (title3.element as TextView).setTextColor(white.element)
        (sub3_1.element as TextView).setTextColor(white.element)
        (sub3_2.element as TextView).setTextColor(white.element)
        // Code 8 replaces any code left by an earlier option tap.
        subPurchasePref.element = 8
        (subscribeButton.element as Button).isEnabled = true
        (subscribeButton.element as Button).setTextColor(white.element)
    }
}
