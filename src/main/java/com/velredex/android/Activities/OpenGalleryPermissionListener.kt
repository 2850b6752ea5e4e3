/*
 * A Dexter listener that, once every requested permission is granted, opens the system content
 * picker limited to images and videos, with request code 32697 for the activity's result handling.
 * It allows 8 attachments at most and shows a toast on refusal. When a rationale is needed, the
 * dialog's inline buttons either cancel the request or continue it, and continuing brings Dexter's
 * next answer back to onPermissionsChecked.
 */
package com.velredex.android.Activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class OpenGalleryPermissionListener(private val activity: BaseActivity) : MultiplePermissionsListener{
    override fun onPermissionsChecked(response: MultiplePermissionsReport) {
        if (response.areAllPermissionsGranted()) {
            // if all permissions are granted and there are less than 8 attachments, open file picker
            if (activity.attachmentUris.size < 8) {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.action = Intent.ACTION_GET_CONTENT
                // The broad type together with EXTRA_MIME_TYPES lets the picker offer both images
                // and videos, which one mime type alone could not.
                intent.type = "*/*"
                val mimeTypes = arrayOf("image/*", "video/*")
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                // The activity's onActivityResult must match this request code to take the picked
                // uri.
                activity.startActivityForResult(intent, 32697)
            }
        } else {
            Toast.makeText(activity, "We will need these permissions to upload a photo.",
                Toast.LENGTH_LONG).show()
        }
    }

    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
        val permissionDialog = AlertDialog.Builder(activity)
        permissionDialog.setTitle("Permissions Required")
        permissionDialog.setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
        permissionDialog.setNegativeButton("Cancel",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    // Cancelling ends this Dexter request and plays the close sound.
                    token.cancelPermissionRequest()
                    AudioManager.getInstance(activity)?.playSound(R.raw.ui_xbutton)
                    dialogInterface.dismiss()
                }
            })
        permissionDialog.setPositiveButton("Grant Permissions",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    // Continuing lets Dexter show the system permission prompt again.
                    token.continuePermissionRequest()
                    dialogInterface.dismiss()
                }
            })
        val alertDialog = permissionDialog.create()

        // Without cancelable, the dialog can close only through a button, so the token is always
        // either continued or cancelled.
        alertDialog.setCancelable(false)
        alertDialog.show()
        // If getInstance returns null, the safe call skips the sound.
        AudioManager.getInstance(activity)?.playSound(R.raw.ui_popup)
    }
}
