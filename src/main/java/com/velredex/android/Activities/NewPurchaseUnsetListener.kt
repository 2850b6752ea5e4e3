/*
 * Handles a click on the third option card. It plays a popup sound, paints card three deep teal,
 * card two bright teal and card one the default background, whites card three's title and
 * subtitle, and sets the other titles teal and their subtitles body grey. It stores -1 in the
 * shared selection IntRef and enables the subscribe button.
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
 * White comes right before sub3_2 in this constructor, unlike both tier listeners, so positional
 * callers must match this order.
 */
internal class NewPurchaseUnsetListener(private val activity: BaseActivity,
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
                               private val sub3_2: Ref.ObjectRef<*>,
                               private val subPurchasePref: Ref.IntRef,
                               private val subscribeButton: Ref.ObjectRef<*>) : View.OnClickListener {

  /**
   * As with the tier handlers, every ObjectRef must hold a view of its cast type at click time or
   * the cast throws midway.
   */
  override fun onClick(v: View?) {
    (AudioManager.getInstance(activity)).playSound(R.raw.ui_popup_v2)
    (bundle1?.element as CardView).setCardBackgroundColor(ContextCompat.getColor(activity, R.color.you_bg_color))
    (bundle2?.element as CardView).setCardBackgroundColor(ContextCompat.getColor(activity, R.color.bright_teal))
    (bundle3?.element as CardView).setCardBackgroundColor(ContextCompat.getColor(activity, R.color.deep_teal))
    (title1?.element as TextView).setTextColor(teal.element)
    (sub1_1?.element as TextView).setTextColor(bodygrey.element)
    (sub1_2?.element as TextView).setTextColor(bodygrey.element)
    (title2?.element as TextView).setTextColor(teal.element)
    (sub2_1?.element as TextView).setTextColor(bodygrey.element)
    (sub2_2?.element as TextView).setTextColor(bodygrey.element)
    (title3?.element as TextView).setTextColor(white.element)
    (sub3_2?.element as TextView).setTextColor(white.element)
    // -1 rather than 3 marks this card, so a billing call reading this IntRef receives -1 when it
    // is chosen.
    subPurchasePref.element = -1
    (subscribeButton!!.element as Button).isEnabled = true
    (subscribeButton.element as Button).setTextColor(white.element)
  }
}
