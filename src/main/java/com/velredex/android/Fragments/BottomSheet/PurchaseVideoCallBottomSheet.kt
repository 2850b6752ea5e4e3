/*
 * Bottom sheet offering ways to pay for a video call: buy with credits, unlock with a
 * subscription, enter a promo code, or open the terms page in a browser. The host activity and
 * callback interface are set only in newInstance, so the sheet should be built through it.
 * onCreateView then inflates the layout, binds the four views, plays a slide-in sound and wires
 * each control to the host activity. The two buy buttons follow the same path and differ only in
 * the number they pass to the billing prompt.
 */
package com.velredex.android.Fragments.BottomSheet

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces

class PurchaseVideoCallBottomSheet : BottomSheetDialogFragment() {
    lateinit var iface: Interfaces.PurchaseVideoInterface
    /**
     * Host activity set by newInstance; the sounds, the promo code dialog and both billing prompts
     * all go through it.
     */
    private var sentContext: BaseActivity? = null

    lateinit var promoPrompt: TextView
    lateinit var buyWithCredits: Button
    lateinit var buySubscription: Button
    lateinit var termsPrompt: TextView

    lateinit var balance: LinearLayout
    lateinit var purchase: LinearLayout


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.bottom_sheet_purchase_video_call, container, false)

        promoPrompt = v.findViewById(R.id.promo_prompt)
        buySubscription = v.findViewById(R.id.unlock_with_premium)
        buyWithCredits = v.findViewById(R.id.next)
        termsPrompt = v.findViewById(R.id.terms)

        termsPrompt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/terms/"))
                startActivity(browserIntent)
            }

        })

        // Runs each time the view is created, so the slide-in sound plays as the sheet opens.
        AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_menuslidefrombottom)

        promoPrompt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The promo dialog is opened on the activity while the sheet stays open, unlike
                // the buy buttons, which dismiss first.
                sentContext!!.showPromoCodeDialog()
            }

        })

        buyWithCredits.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Closes the sheet first, then plays the pop-up sound and passes 0 to the
                // activity's billing prompt.
                dismiss()
                AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_popup_v2)

                sentContext!!.promptNewCoinBilling(0)
            }

        })

        buySubscription.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_popup_v2)

               // Same path as the credits button, but passes -1 to promptNewCoinBilling.
               sentContext!!.promptNewCoinBilling(-1)
            }

        })


        return v
    }

    companion object {
        /**
         * This factory is the only place in this class that fills sentContext and iface; a sheet
         * made with the plain constructor leaves both unset.
         */
        fun newInstance(
            context: BaseActivity,
            iface: Interfaces.PurchaseVideoInterface
        ): PurchaseVideoCallBottomSheet {
            val bottomSheetFragment = PurchaseVideoCallBottomSheet()
            bottomSheetFragment.sentContext = context
            bottomSheetFragment.iface = iface
            return bottomSheetFragment
        }
    }

}
