/*
 * Closes the dialog stored in the shared reference cell on click, reading it only when the tap
 * arrives.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

class FullscreenImageDismissListener(private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(view: View?) {
        (dialog.element as Dialog).dismiss()
    }
}
