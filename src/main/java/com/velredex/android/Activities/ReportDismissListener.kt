/*
 * On click, dismisses the Dialog stored in the shared reference. Any other element type fails the
 * cast.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View

import kotlin.jvm.internal.Ref

class ReportDismissListener(private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(v: View) {
        (dialog.element as Dialog).dismiss()
    }
}
