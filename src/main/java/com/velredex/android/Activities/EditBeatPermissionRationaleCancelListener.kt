/*
 * Handles the cancel button of a permission rationale dialog by cancelling the pending Dexter
 * permission request, playing the close sound and dismissing the dialog.
 */
package com.velredex.android.Activities

import android.content.DialogInterface
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.karumi.dexter.PermissionToken

internal class EditBeatPermissionRationaleCancelListener(
    private val activity: BaseActivity,
    private val token: PermissionToken
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        token.cancelPermissionRequest()
        AudioManager.getInstance(activity)?.playSound(R.raw.ui_xbutton)
        di.dismiss()
    }
}
