/*
 * Handles a click on the first of three option cards. It plays a popup sound, paints card one deep
 * teal, card two bright teal and card three the default background, then turns card one's title
 * and both subtitles white while the other titles go teal and their subtitles body grey. Finally
 * it stores 1 in the shared selection IntRef and enables the subscribe button. Views and colors
 * all come in as Refs and are read only when clicked.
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

//Purchase option 1 selected
internal class NewPurchaseTier1Listener(private val activity: BaseActivity,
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
                               private val sub3_2: Ref.ObjectRef<*>,
                               private val subPurchasePref: Ref.IntRef,
                               private val subscribeButton: Ref.ObjectRef<*>) : View.OnClickListener {

  /**
   * Each ObjectRef must hold a view of its cast type by click time; a null or mismatched element
   * throws at that cast and skips every later update.
   */
  override fun onClick(v: View?) {
    (AudioManager.getInstance(activity)).playSound(R.raw.ui_popup_v2)
    (bundle1?.element as CardView).setCardBackgroundColor(ContextCompat.getColor(activity, R.color.deep_teal))
    (bundle2?.element as CardView).setCardBackgroundColor(ContextCompat.getColor(activity, R.color.bright_teal))
    (bundle3?.element as CardView).setCardBackgroundColor(ContextCompat.getColor(activity, R.color.you_bg_color))
    (title1?.element as TextView).setTextColor(white.element)
    (sub1_1?.element as TextView).setTextColor(white.element)
    (sub1_2?.element as TextView).setTextColor(white.element)
    (title2?.element as TextView).setTextColor(teal.element)
    (sub2_1?.element as TextView).setTextColor(bodygrey.element)
    (sub2_2?.element as TextView).setTextColor(bodygrey.element)
    (title3?.element as TextView).setTextColor(teal.element)
    (sub3_2?.element as TextView).setTextColor(bodygrey.element)
    // A confirm handler reading this same IntRef would pass 1 to billing; the subscribe button is
    // enabled and whitened on every selection.
    subPurchasePref.element = 1
    (subscribeButton!!.element as Button).isEnabled = true
    (subscribeButton.element as Button).setTextColor(white.element)
  }
}
