/*
 * Responds to a tap on the second of six bundle cards by repainting every card, title and subtitle
 * so that only the second stands out, storing a choice code and enabling the subscribe button.
 * Every view and colour arrives in a kotlin.jvm.internal.Ref box. onClick therefore reads whatever
 * each box holds at tap time, not at construction. The constructor slots the white colour box in
 * next to the chosen card's labels, so the parameter order differs from the sibling handlers.
 * Callers must match this class's own order.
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

// Highlights the second coin bundle, records the choice and enables the subscribe button.
internal class CoinsPurchaseDialogClick2(
    private val activity: BaseActivity,
    private val bundle1: Ref.ObjectRef<*>,
    private val bundle2: Ref.ObjectRef<*>,
    private val bundle3: Ref.ObjectRef<*>,
    private val bundle4: Ref.ObjectRef<*>,
    private val bundle5: Ref.ObjectRef<*>,
    private val bundle6: Ref.ObjectRef<*>,
    private val title1: Ref.ObjectRef<*>,
    private val teal: Ref.IntRef,
    private val sub1: Ref.ObjectRef<*>,
    private val bodygrey: Ref.IntRef,
    private val title2: Ref.ObjectRef<*>,
    private val white: Ref.IntRef,
    private val sub2: Ref.ObjectRef<*>,
    private val title3: Ref.ObjectRef<*>,
    private val sub3: Ref.ObjectRef<*>,
    private val title4: Ref.ObjectRef<*>,
    private val sub4: Ref.ObjectRef<*>,
    private val title5: Ref.ObjectRef<*>,
    private val sub5: Ref.ObjectRef<*>,
    private val title6: Ref.ObjectRef<*>,
    private val sub6: Ref.ObjectRef<*>,
    private val subPurchasePref: Ref.IntRef,
    private val subscribeButton: Ref.ObjectRef<*>
) : View.OnClickListener {
    /**
     * Each tap rewrites all six cards and all twelve labels, not just the old and new choice, so
     * the handler needs no memory of the earlier pick. Card 2 gets deep_teal, card 5 gets
     * bright_teal, and cards 1, 3, 4 and 6 get you_bg_color. Every cast throws if its box is null
     * or holds another view type.
     */
    override fun onClick(v: View) {
        // The sound plays before any repainting. Card colours are then looked up from resources
        // through the activity on each tap, while text colours come from the teal, bodygrey and
        // white boxes.
        AudioManager.getInstance(this@CoinsPurchaseDialogClick2.activity)
            .playSound(R.raw.ui_popup_v2)
        (bundle1.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick2.activity,
                R.color.you_bg_color
            )
        )
        (bundle2.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick2.activity,
                R.color.deep_teal
            )
        )
        (bundle3.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick2.activity,
                R.color.you_bg_color
            )
        )
        (bundle4.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick2.activity,
                R.color.you_bg_color
            )
        )
        (bundle5.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick2.activity,
                R.color.bright_teal
            )
        )
        (bundle6.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick2.activity,
                R.color.you_bg_color
            )
        )
        (title1.element as TextView).setTextColor(teal.element)
        (sub1.element as TextView).setTextColor(bodygrey.element)
        (title2.element as TextView).setTextColor(white.element)
        (sub2.element as TextView).setTextColor(white.element)
        (title3.element as TextView).setTextColor(teal.element)
        (sub3.element as TextView).setTextColor(bodygrey.element)
        (title4.element as TextView).setTextColor(teal.element)
        (sub4.element as TextView).setTextColor(bodygrey.element)
        (title5.element as TextView).setTextColor(teal.element)
        (sub5.element as TextView).setTextColor(bodygrey.element)
        (title6.element as TextView).setTextColor(teal.element)
        (sub6.element as TextView).setTextColor(bodygrey.element)
        // Writes 1 into the shared box, while the sibling handlers write 7, 3 and 4, so the box
        // ends up holding the code of whichever handler ran last. The button is enabled and its
        // text set to white only after the code is stored.
        this@CoinsPurchaseDialogClick2.subPurchasePref.element = 1
        (subscribeButton.element as Button).setEnabled(true)
        (subscribeButton.element as Button).setTextColor(white.element)
    }
}
