/*
 * Handles the continue button of a permission rationale dialog: it lets the pending Dexter request
 * proceed, then dismisses the dialog.
 */
package com.velredex.android.Activities

import android.content.DialogInterface
import com.karumi.dexter.PermissionToken

internal class EditBeatPermissionRationaleContinueListener(private val token: PermissionToken) :
    DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        token.continuePermissionRequest()
        di.dismiss()
    }
}
