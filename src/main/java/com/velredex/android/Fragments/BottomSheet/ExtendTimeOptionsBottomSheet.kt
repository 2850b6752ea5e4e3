/*
 * Shows a bottom sheet with two ways to extend time: spending the user's session balance or buying
 * coins. Each choice is passed to an ExtendTimeInterface callback, and then the sheet is
 * dismissed. The balance row is dimmed and stops responding when the session count is zero.
 * Nothing is stored in the arguments, so after recreation both sentContext and iface are taken
 * from the host activity.
 */
package com.velredex.android.Fragments.BottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces

class ExtendTimeOptionsBottomSheet : BottomSheetDialogFragment() {

    lateinit var purchase: LinearLayout
    lateinit var balance: LinearLayout
    lateinit var balanceTitle: TextView
    private var sentContext: BaseActivity? = null
    /**
     * Set through newInstance; a recreated sheet takes the host activity in onCreateView.
     */
    lateinit var iface: Interfaces.ExtendTimeInterface

    companion object {
        fun newInstance(
            context: BaseActivity,
            iface: Interfaces.ExtendTimeInterface
        ): ExtendTimeOptionsBottomSheet {
            val fragment = ExtendTimeOptionsBottomSheet()
            fragment.sentContext = context
            fragment.iface = iface
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.bottom_sheet_extend_lyf_support_account, container, false)
        if (sentContext == null) sentContext = activity as? BaseActivity
        // The hard cast throws ClassCastException if a recreated sheet's host does not implement
        // ExtendTimeInterface.
        if (!this::iface.isInitialized) iface = activity as Interfaces.ExtendTimeInterface

        balance = view.findViewById(R.id.use_coin_balance)
        purchase = view.findViewById(R.id.purchase_coins)
        balanceTitle = view.findViewById(R.id.balance_title)

        // The host must have a user manager with a user, because both values are dereferenced with
        // !!.
        val user = sentContext!!.userManager!!.user
        // For example, a sessionCount of 3 gives the title "Use Session Balance (3)".
        val titleText = String.format("Use Session Balance (%s)", user.sessionCount)
        balanceTitle.text = titleText

        // Only an exact zero disables the row by removing its listener and dimming it to 40%
        // opacity. Any other count keeps it active.
        if (sentContext!!.userManager!!.user.sessionCount == 0) {
            balance.setOnClickListener(null)
            balance.alpha = 0.4f
        } else {
            balance.setOnClickListener(View.OnClickListener {
                iface.useFromBalance()
                dismiss()
            })
        }

        // Purchasing is offered whatever the balance.
        purchase.setOnClickListener(View.OnClickListener {
            iface.purchaseCoins()
            dismiss()
        })


        // Plays the slide-in sound on each view creation.
        val audioManager: AudioManager? = AudioManager.getInstance(sentContext);
        audioManager?.playSound(R.raw.ui_menuslidefrombottom)
        return view
    }
}
