/*
 * Subscribe handler for the new purchase dialog: it passes the purchase preference to the
 * activity's promptNewCoinBilling, then dismisses the dialog.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View

import kotlin.jvm.internal.Ref

internal class BaseActivityShowNewPurchaseDialogShorthand6(private val activity: BaseActivity, private val subPurchasePref: Ref.IntRef, private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View) {
        // The preference is read at click time, so it holds whatever an option handler last wrote.
        activity.promptNewCoinBilling(subPurchasePref.element)
        (dialog.element as Dialog).dismiss()
    }
}
