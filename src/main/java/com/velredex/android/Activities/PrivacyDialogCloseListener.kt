/*
 * Close handler for the privacy dialog: it plays the close sound, then dismisses the dialog from
 * the shared Ref.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View

import com.velredex.android.R
import com.velredex.android.Util.AudioManager

import kotlin.jvm.internal.Ref

internal class PrivacyDialogCloseListener(private val activity: BaseActivity, private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View) {
        // A null AudioManager skips only the sound.
        AudioManager.getInstance(activity)?.playSound(R.raw.ui_xbutton)
        (dialog.element as Dialog).dismiss()
    }
}
