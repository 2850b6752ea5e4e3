/*
 * Handles a click on the second option card. It plays a popup sound, paints card two deep teal and
 * cards one and three the default background, whites card two's title and subtitles, and sets the
 * other titles teal and their subtitles body grey. It then stores 2 in the shared selection IntRef
 * and enables the subscribe button. Unlike the first-card handler, the constructor takes teal and
 * body grey before white, so positional arguments must follow this order.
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

//Purchase option 2 selected
internal class NewPurchaseTier2Listener(private val activity: BaseActivity,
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
                               private val sub3_2: Ref.ObjectRef<*>,
                               private val subPurchasePref: Ref.IntRef,
                               private val subscribeButton: Ref.ObjectRef<*>) : View.OnClickListener {

  /**
   * No card gets bright teal here, and all three backgrounds are set on each click, so after it
   * none of the cards shows the bright teal the first-card handler gives card two.
   */
  override fun onClick(v: View?) {
    (AudioManager.getInstance(activity)).playSound(R.raw.ui_popup_v2)
    (bundle1?.element as CardView).setCardBackgroundColor(ContextCompat.getColor(activity, R.color.you_bg_color))
    (bundle2?.element as CardView).setCardBackgroundColor(ContextCompat.getColor(activity, R.color.deep_teal))
    (bundle3?.element as CardView).setCardBackgroundColor(ContextCompat.getColor(activity, R.color.you_bg_color))
    (title1?.element as TextView).setTextColor(teal.element)
    (sub1_1?.element as TextView).setTextColor(bodygrey.element)
    (sub1_2?.element as TextView).setTextColor(bodygrey.element)
    (title2?.element as TextView).setTextColor(white.element)
    (sub2_1?.element as TextView).setTextColor(white.element)
    (sub2_2?.element as TextView).setTextColor(white.element)
    (title3?.element as TextView).setTextColor(teal.element)
    (sub3_2?.element as TextView).setTextColor(bodygrey.element)
    // Any cast failure above aborts before this line, so the stored choice changes only after
    // every view was recolored.
    subPurchasePref.element = 2
    (subscribeButton!!.element as Button).isEnabled = true
    (subscribeButton.element as Button).setTextColor(white.element)
  }
}
