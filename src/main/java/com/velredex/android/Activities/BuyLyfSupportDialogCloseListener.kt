/*
 * Closes a dialog on click: it plays the close sound when an AudioManager instance is available,
 * then dismisses the Dialog held in the shared reference.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View

import com.velredex.android.R
import com.velredex.android.Util.AudioManager

import kotlin.jvm.internal.Ref

class BuyLyfSupportDialogCloseListener(
        private val activity: BaseActivity,
        private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(view: View) {
        AudioManager.getInstance(this.activity)?.playSound(R.raw.ui_xbutton)
        ((dialog.element as Dialog)).dismiss()
    }
}
