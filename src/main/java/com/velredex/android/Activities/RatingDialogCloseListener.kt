/*
 * Close handler for the rating dialog that dismisses it with no sound and no preference change.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View

import kotlin.jvm.internal.Ref

internal class RatingDialogCloseListener(private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View) {
        //close modal
        (dialog.element as Dialog).dismiss()
    }
}
