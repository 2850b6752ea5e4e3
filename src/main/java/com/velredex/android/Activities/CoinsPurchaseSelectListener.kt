/*
 * Handles a tap on the sixth coin bundle card by restyling all six cards and their texts so only
 * the sixth looks chosen, then recording its index and enabling the subscribe button. Every view
 * and colour arrives as a reference cell shared with the code that builds the dialog, so each is
 * read when the tap happens. The confirm listener takes a cell of the same name, subPurchasePref,
 * and passes its value to promptNewCoinBilling.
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
 * Takes twenty-three cells: six cards, six titles, six subtitles, three colour ints, the index
 * cell and the subscribe button; colours sit between texts in the parameter order, so callers must
 * match it by position.
 */
class CoinsPurchaseSelectListener(
    private val activity: BaseActivity,
    private val card1: Ref.ObjectRef<*>,
    private val card2: Ref.ObjectRef<*>,
    private val card3: Ref.ObjectRef<*>,
    private val card4: Ref.ObjectRef<*>,
    private val card5: Ref.ObjectRef<*>,
    private val card6: Ref.ObjectRef<*>,
    private val title1: Ref.ObjectRef<*>,
    private val teal: Ref.IntRef,
    private val sub1: Ref.ObjectRef<*>,
    private val bodyGrey: Ref.IntRef,
    private val title2: Ref.ObjectRef<*>,
    private val sub2: Ref.ObjectRef<*>,
    private val title3: Ref.ObjectRef<*>,
    private val sub3: Ref.ObjectRef<*>,
    private val title4: Ref.ObjectRef<*>,
    private val sub4: Ref.ObjectRef<*>,
    private val title5: Ref.ObjectRef<*>,
    private val sub5: Ref.ObjectRef<*>,
    private val title6: Ref.ObjectRef<*>,
    private val white: Ref.IntRef,
    private val sub6: Ref.ObjectRef<*>,
    private val subPurchasePref: Ref.IntRef,
    private val subscribeButton: Ref.ObjectRef<*>,
) : View.OnClickListener {
    // Highlights the sixth bundle and selects it for purchase
    override fun onClick(view: View?) {
        // Cards one to four return to the neutral background, card five takes bright teal and card
        // six deep teal; the other titles and subtitles get teal and body grey, while the sixth
        // pair turns white.
        AudioManager.getInstance(activity).playSound(R.raw.ui_popup_v2)
        (card1.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                activity,
                R.color.you_bg_color
            )
        )
        (card2.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                activity,
                R.color.you_bg_color
            )
        )
        (card3.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                activity,
                R.color.you_bg_color
            )
        )
        (card4.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                activity,
                R.color.you_bg_color
            )
        )
        (card5.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                activity,
                R.color.bright_teal
            )
        )
        (card6.element as CardView).setCardBackgroundColor(
            ContextCompat.getColor(
                activity,
                R.color.deep_teal
            )
        )
        (title1.element as TextView).setTextColor(teal.element)
        (sub1.element as TextView).setTextColor(bodyGrey.element)

        (title2.element as TextView).setTextColor(teal.element)
        (sub2.element as TextView).setTextColor(bodyGrey.element)

        (title3.element as TextView).setTextColor(teal.element)
        (sub3.element as TextView).setTextColor(bodyGrey.element)

        (title4.element as TextView).setTextColor(teal.element)
        (sub4.element as TextView).setTextColor(bodyGrey.element)

        (title5.element as TextView).setTextColor(teal.element)
        (sub5.element as TextView).setTextColor(bodyGrey.element)

        (title6.element as TextView).setTextColor(white.element)
        (sub6.element as TextView).setTextColor(white.element)

        // The sixth card is stored as 5, counting from zero; enabling the button and whitening its
        // text shows that a bundle is now chosen.
        subPurchasePref.element = 5
        (subscribeButton.element as Button).isEnabled = true
        (subscribeButton.element as Button).setTextColor(white.element)
    }
}
