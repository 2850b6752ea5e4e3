/*
 * Cancel button of the gallery rationale dialog: abandons the pending Dexter request, plays a
 * close sound through the listener's activity and dismisses the dialog.
 */
package com.velredex.android.Activities

import android.content.DialogInterface
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.karumi.dexter.PermissionToken

class GalleryRationaleCancelListener constructor(private val listener: GalleryPermissionListener, private val token: PermissionToken) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        token.cancelPermissionRequest()
        val manager = AudioManager.getInstance(listener.activity)
        manager?.playSound(R.raw.ui_xbutton)
        dialog.dismiss()
    }
}
