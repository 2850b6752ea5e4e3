/*
 * Starts the coin billing flow for the bundle index read from the shared int cell at click time,
 * then dismisses the dialog from the other cell.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

class CoinsPurchaseConfirmListener(
    private val activity: BaseActivity,
    private val subPurchasePref: Ref.IntRef,
    private val dialog: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.promptNewCoinBilling(subPurchasePref.element)
        (dialog.element as Dialog).dismiss()
    }
}
