/*
 * Responds to a tap on the fifth of six bundle cards by repainting every card, title and subtitle
 * so that only the fifth stands out, storing a choice code and enabling the subscribe button.
 * Views and colours come in kotlin.jvm.internal.Ref boxes, and each one is read at tap time. The
 * white colour box follows title5 in the constructor, so the argument order is specific to this
 * class. Card 5 is the card the sibling handlers paint bright_teal, so this handler alone never
 * uses that colour.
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

// Highlights the fifth coin bundle, records the choice and enables the subscribe button.
internal class CoinsPurchaseDialogClick5(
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
    private val sub3: Ref.ObjectRef<*>,
    private val title4: Ref.ObjectRef<*>,
    private val sub4: Ref.ObjectRef<*>,
    private val title5: Ref.ObjectRef<*>,
    private val white: Ref.IntRef,
    private val sub5: Ref.ObjectRef<*>,
    private val title6: Ref.ObjectRef<*>,
    private val sub6: Ref.ObjectRef<*>,
    private val subPurchasePref: Ref.IntRef,
    private val subscribeButton: Ref.ObjectRef<*>
) : View.OnClickListener {
    /**
     * The handler repaints everything on each tap, so the outcome depends only on this handler.
     * Card 5 gets deep_teal, replacing the bright_teal it keeps under the other handlers, and
     * cards 1, 2, 3, 4 and 6 get you_bg_color. A cast throws if its box is null or holds a
     * different view type.
     */
    override fun onClick(v: View) {
        // The sound plays first. Card colours are then resolved from resource ids through the
        // activity, and label colours come from the teal, bodygrey and white boxes as they stand
        // at this moment.
        AudioManager.getInstance(this@CoinsPurchaseDialogClick5.activity)
            .playSound(R.raw.ui_popup_v2)
        (bundle1.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick5.activity,
                R.color.you_bg_color
            )
        )
        (bundle2.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick5.activity,
                R.color.you_bg_color
            )
        )
        (bundle3.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick5.activity,
                R.color.you_bg_color
            )
        )
        (bundle4.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick5.activity,
                R.color.you_bg_color
            )
        )
        (bundle5.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick5.activity,
                R.color.deep_teal
            )
        )
        (bundle6.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick5.activity,
                R.color.you_bg_color
            )
        )
        (title1.element as TextView).setTextColor(teal.element)
        (sub1.element as TextView).setTextColor(bodygrey.element)
        (title2.element as TextView).setTextColor(teal.element)
        (sub2.element as TextView).setTextColor(bodygrey.element)
        (title3.element as TextView).setTextColor(teal.element)
        (sub3.element as TextView).setTextColor(bodygrey.element)
        (title4.element as TextView).setTextColor(teal.element)
        (sub4.element as TextView).setTextColor(bodygrey.element)
        (title5.element as TextView).setTextColor(white.element)
        (sub5.element as TextView).setTextColor(white.element)
        (title6.element as TextView).setTextColor(teal.element)
        (sub6.element as TextView).setTextColor(bodygrey.element)
        // Stores 4 as this card's code, while the other handlers store 1, 7 and 3. Whatever reads
        // the box sees the value from the most recent tap. The subscribe button is enabled, with
        // white text, only after this write.
        this@CoinsPurchaseDialogClick5.subPurchasePref.element = 4
        (subscribeButton.element as Button).setEnabled(true)
        (subscribeButton.element as Button).setTextColor(white.element)
    }
}
