/*
 * Responds to a tap on the third of six bundle cards by repainting every card, title and subtitle
 * so that only the third stands out, storing a choice code and enabling the subscribe button.
 * Every view and colour comes in a kotlin.jvm.internal.Ref box, and onClick reads each box's
 * current content at tap time. The white colour box sits just after title3 in the constructor, so
 * the argument order is specific to this class. Callers built for the sibling handlers cannot
 * reuse their argument lists unchanged.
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

// Highlights the third coin bundle, records the choice and enables the subscribe button.
internal class CoinsPurchaseDialogClick3(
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
    private val sub2: Ref.ObjectRef<*>,
    private val title3: Ref.ObjectRef<*>,
    private val white: Ref.IntRef,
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
     * The handler repaints every card and label on each tap, so the result depends only on which
     * handler ran last. For example, card 3 gets deep_teal, card 5 gets bright_teal, and cards 1,
     * 2, 4 and 6 get you_bg_color. A null box or a box holding the wrong view type makes its cast
     * throw.
     */
    override fun onClick(v: View) {
        // The sound comes first. After it, card colours are resolved from resource ids through the
        // activity, and text colours are taken as raw ints from the teal, bodygrey and white
        // boxes.
        AudioManager.getInstance(this@CoinsPurchaseDialogClick3.activity)
            .playSound(R.raw.ui_popup_v2)
        (bundle1.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick3.activity,
                R.color.you_bg_color
            )
        )
        (bundle2.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick3.activity,
                R.color.you_bg_color
            )
        )
        (bundle3.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick3.activity,
                R.color.deep_teal
            )
        )
        (bundle4.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick3.activity,
                R.color.you_bg_color
            )
        )
        (bundle5.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick3.activity,
                R.color.bright_teal
            )
        )
        (bundle6.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick3.activity,
                R.color.you_bg_color
            )
        )
        (title1.element as TextView).setTextColor(teal.element)
        (sub1.element as TextView).setTextColor(bodygrey.element)
        (title2.element as TextView).setTextColor(teal.element)
        (sub2.element as TextView).setTextColor(bodygrey.element)
        (title3.element as TextView).setTextColor(white.element)
        (sub3.element as TextView).setTextColor(white.element)
        (title4.element as TextView).setTextColor(teal.element)
        (sub4.element as TextView).setTextColor(bodygrey.element)
        (title5.element as TextView).setTextColor(teal.element)
        (sub5.element as TextView).setTextColor(bodygrey.element)
        (title6.element as TextView).setTextColor(teal.element)
        (sub6.element as TextView).setTextColor(bodygrey.element)
        // Stores 7 as this card's code, while the handlers for cards 2, 4 and 5 store 1, 3 and 4.
        // Since every handler shown writes to a box named subPurchasePref, the stored value always
        // matches the latest tap. The button is switched on only after the write.
        this@CoinsPurchaseDialogClick3.subPurchasePref.element = 7
        (subscribeButton.element as Button).setEnabled(true)
        (subscribeButton.element as Button).setTextColor(white.element)
    }
}
