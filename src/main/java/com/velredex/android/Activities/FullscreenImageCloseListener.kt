/*
 * Dismisses the fullscreen image dialog held in the shared cell when tapped, without playing any
 * sound.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

class FullscreenImageCloseListener(private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(view: View?) {
        (dialog.element as Dialog).dismiss()
    }
}
