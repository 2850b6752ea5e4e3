/*
 * Responds to a tap on the fourth of six bundle cards by repainting every card, title and subtitle
 * so that only the fourth stands out, storing a choice code and enabling the subscribe button.
 * Views and colours are held in kotlin.jvm.internal.Ref boxes, so later changes to a box by
 * whoever created it are seen on the next tap. The white colour box is placed right after title4
 * in the constructor. That makes the positional argument order unique to this class among its
 * siblings.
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

// Highlights the fourth coin bundle, records the choice and enables the subscribe button.
internal class CoinsPurchaseDialogClick4(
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
    private val white: Ref.IntRef,
    private val sub4: Ref.ObjectRef<*>,
    private val title5: Ref.ObjectRef<*>,
    private val sub5: Ref.ObjectRef<*>,
    private val title6: Ref.ObjectRef<*>,
    private val sub6: Ref.ObjectRef<*>,
    private val subPurchasePref: Ref.IntRef,
    private val subscribeButton: Ref.ObjectRef<*>
) : View.OnClickListener {
    /**
     * All six cards and twelve labels are rewritten on every tap, so no earlier selection has to
     * be undone separately. Card 4 gets deep_teal, card 5 gets bright_teal, and cards 1, 2, 3 and
     * 6 get you_bg_color. Every cast fails with an exception if its box is null or holds a view of
     * another type.
     */
    override fun onClick(v: View) {
        // The sound plays before the repainting. Card colours are then looked up from resources
        // through the activity each time, while label colours are read from the teal, bodygrey and
        // white int boxes.
        AudioManager.getInstance(this@CoinsPurchaseDialogClick4.activity)
            .playSound(R.raw.ui_popup_v2)
        (bundle1.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick4.activity,
                R.color.you_bg_color
            )
        )
        (bundle2.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick4.activity,
                R.color.you_bg_color
            )
        )
        (bundle3.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick4.activity,
                R.color.you_bg_color
            )
        )
        (bundle4.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick4.activity,
                R.color.deep_teal
            )
        )
        (bundle5.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick4.activity,
                R.color.bright_teal
            )
        )
        (bundle6.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                this@CoinsPurchaseDialogClick4.activity,
                R.color.you_bg_color
            )
        )
        (title1.element as TextView).setTextColor(teal.element)
        (sub1.element as TextView).setTextColor(bodygrey.element)
        (title2.element as TextView).setTextColor(teal.element)
        (sub2.element as TextView).setTextColor(bodygrey.element)
        (title3.element as TextView).setTextColor(teal.element)
        (sub3.element as TextView).setTextColor(bodygrey.element)
        (title4.element as TextView).setTextColor(white.element)
        (sub4.element as TextView).setTextColor(white.element)
        (title5.element as TextView).setTextColor(teal.element)
        (sub5.element as TextView).setTextColor(bodygrey.element)
        (title6.element as TextView).setTextColor(teal.element)
        (sub6.element as TextView).setTextColor(bodygrey.element)
        // Writes 3 as this card's code, while the handlers for cards 2, 3 and 5 write 1, 7 and 4,
        // so the codes do not follow card position. The button is enabled and its text turned
        // white only after the code is stored.
        this@CoinsPurchaseDialogClick4.subPurchasePref.element = 3
        (subscribeButton.element as Button).setEnabled(true)
        (subscribeButton.element as Button).setTextColor(white.element)
    }
}
