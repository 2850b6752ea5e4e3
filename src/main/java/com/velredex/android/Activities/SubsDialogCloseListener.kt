/*
 * Closes the subscription dialog on a click, playing the close-button sound first if AudioManager
 * returns an instance. The dialog is read from its Ref at click time.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View

import com.velredex.android.R
import com.velredex.android.Util.AudioManager

import kotlin.jvm.internal.Ref

class SubsDialogCloseListener(private val activity: BaseActivity, private val dialog: Ref.ObjectRef<Dialog>) : View.OnClickListener {
    override fun onClick(view: View?) {
        AudioManager.getInstance(activity)?.playSound(R.raw.ui_xbutton)
        dialog.element.dismiss()
    }
}
