/*
 * Plays the close-button sound and then dismisses the dialog read from a shared reference cell at
 * click time, so the cell may be filled after construction.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import kotlin.jvm.internal.Ref

class CoinsDialogCloseListener(
    private val activity: BaseActivity,
    private val dialog: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        AudioManager.getInstance(activity)?.playSound(R.raw.ui_xbutton)
        (dialog.element as Dialog).dismiss()
    }
}
