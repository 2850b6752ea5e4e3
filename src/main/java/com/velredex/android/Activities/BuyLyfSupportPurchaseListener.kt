/*
 * Starts billing for the option last chosen in the dialog by passing subPurchasePref's current
 * value to promptNewCoinBilling, then dismisses the dialog held in the shared reference.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View

import kotlin.jvm.internal.Ref

class BuyLyfSupportPurchaseListener(
        private val activity: BaseActivity,
        private val subPurchasePref: Ref.IntRef,
        private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(view: View) {
        this.activity.promptNewCoinBilling(this.subPurchasePref.element)
        (this.dialog.element as Dialog).dismiss()
    }
}
