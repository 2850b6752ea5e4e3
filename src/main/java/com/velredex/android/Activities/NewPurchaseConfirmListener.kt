/*
 * Starts coin billing with the value in the shared IntRef, then dismisses the Dialog held in the
 * shared ObjectRef.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View

import kotlin.jvm.internal.Ref

internal class NewPurchaseConfirmListener(private val activity: BaseActivity,
                                 private val subPurchasePref: Ref.IntRef,
                                 private val  dialog: Ref.ObjectRef<*>) : View.OnClickListener {

  override fun onClick(v: View?) {
    // Billing is requested before the dialog closes.
    activity.promptNewCoinBilling(subPurchasePref.element)
    (dialog.element as Dialog).dismiss()
  }
}
