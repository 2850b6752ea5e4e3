package com.velredex.android.Activities

import android.app.Dialog
import android.view.View

import com.velredex.android.R
import com.velredex.android.Util.AudioManager

import kotlin.jvm.internal.Ref

/**
 * Same as LyfSupportAvailabilityDismissListener. The Ref must hold a Dialog by the first click, or
 * the cast throws.
 */
internal class LyfSupportAvailabilityQuickExitListener(private val activity: BaseActivity, private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View?) {
        AudioManager.getInstance(activity)?.playSound(R.raw.ui_xbutton)
        (dialog.element as Dialog).dismiss()
    }
}
