/*
 * Reacts to a Dexter permission check made before picking a photo for EditBeatActivity. When every
 * requested permission is granted, it launches an image chooser through the activity, and the
 * result comes back with request code 32697. If any permission is denied, it only shows a toast.
 * When a rationale is due, a dialog hands the PermissionToken to its cancel and continue
 * listeners.
 */
package com.velredex.android.Activities

import android.app.AlertDialog
import android.content.Intent
import android.widget.Toast
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class PickFromGalleryPermissionListener(private val activity: EditBeatActivity): MultiplePermissionsListener {

    override fun onPermissionsChecked(response: MultiplePermissionsReport) {
        if (response.areAllPermissionsGranted()) {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.action = Intent.ACTION_GET_CONTENT
            intent.type = "image/*"
            // Request code for picking an image from the gallery
            activity.startActivityForResult(intent, 32697)
        } else {
            Toast.makeText(activity, "We will need these permissions to upload a photo.", Toast.LENGTH_LONG).show()
        }
    }

    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
        val builder = AlertDialog.Builder(activity)
                .setTitle("Permissions Required")
                .setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
                .setNegativeButton("Cancel", EditBeatPermissionRationaleCancelListener(activity, token))
                .setPositiveButton("Grant Permissions", EditBeatPermissionRationaleContinueListener(token))
        val dialog = builder.create()
        // With back-press and outside-tap dismissal disabled, the user must answer through one of
        // the two buttons.
        dialog.setCancelable(false)
        dialog.show()
        val audioManager = AudioManager.getInstance(activity)
        // getInstance may return null, and in that case the popup sound is skipped.
        audioManager?.playSound(R.raw.ui_popup)
    }
}
