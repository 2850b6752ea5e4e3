/*
 * Plays the close-button sound, then dismisses the Dialog held in a shared Ref.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View

import com.velredex.android.R
import com.velredex.android.Util.AudioManager

import kotlin.jvm.internal.Ref

internal class LyfSupportAvailabilityDismissListener(private val activity: BaseActivity, private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A null getInstance result skips only the sound; the dialog still closes.
        AudioManager.getInstance(activity)?.playSound(R.raw.ui_xbutton)
        (dialog.element as Dialog).dismiss()
    }
}
