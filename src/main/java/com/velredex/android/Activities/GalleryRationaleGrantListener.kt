/*
 * Grant button of the gallery rationale dialog: resumes the paused Dexter request, then dismisses
 * the dialog.
 */
package com.velredex.android.Activities

import android.content.DialogInterface
import com.karumi.dexter.PermissionToken

class GalleryRationaleGrantListener constructor(private val token: PermissionToken) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        token.continuePermissionRequest()
        dialog.dismiss()
    }
}
