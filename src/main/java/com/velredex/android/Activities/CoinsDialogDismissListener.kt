/*
 * Plays the close-button sound, then dismisses the dialog held in the shared cell; the sound is
 * skipped when no audio manager instance is returned.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import kotlin.jvm.internal.Ref

class CoinsDialogDismissListener(
    private val activity: BaseActivity,
    private val dialog: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        AudioManager.getInstance(activity)?.playSound(R.raw.ui_xbutton)
        (dialog.element as Dialog).dismiss()
    }
}
