/*
 * Starts subscription billing for the plan number held in the shared Ref at click time, such as 2
 * after SubsPlanSelectListener runs. It then dismisses the dialog.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View

import kotlin.jvm.internal.Ref

class SubsPurchaseClickListener(private val activity: BaseActivity, private val subPurchasePref: Ref.IntRef, private val dialog: Ref.ObjectRef<Dialog>) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.promptSubscriptionBilling(subPurchasePref.element)
        dialog.element.dismiss()
    }
}
