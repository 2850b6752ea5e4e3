/*
 * Handles the attach-file button on the post editor. If fewer than eight attachments exist and no
 * hyperlink is attached, it asks Dexter for both storage permissions. Once all of them are
 * granted, it opens the system content picker, limited to images and videos. When Dexter asks for
 * a rationale, a dialog that can't be dismissed lets the user continue or cancel the pending
 * request, and AudioManager plays sounds for the popup and for cancel.
 */
package com.velredex.android.Activities

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class FilePickClickListener(private val activity: EditPostActivity): View.OnClickListener {
    override fun onClick(view: View?) {
        // At most eight attachments are allowed, and a hyperlink attachment blocks files entirely,
        // so with 8 URIs already held the click does nothing.
        if (activity.attachmentUris.size >= 8 || activity.hyperlinkAttatched) return

        Dexter.withContext(
            activity
        )
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .withListener(object: MultiplePermissionsListener {
                override fun onPermissionsChecked(response: MultiplePermissionsReport) {
                    if (response.areAllPermissionsGranted()) {
                        // The limit is checked again because attachments can change while the
                        // permission request is pending.
                        if (activity.attachmentUris.size >= 8) return

                        val i = Intent()
                        // Lets the app that handles the pick grant read access to the returned
                        // content URI.
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        i.action = Intent.ACTION_GET_CONTENT
                        // The single type field holds only one MIME type, so it is left wide and
                        // EXTRA_MIME_TYPES narrows the picker to images and videos.
                        i.type = "*/*"
                        i.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                        // The picked item comes back to the activity's onActivityResult under this
                        // request code.
                        activity.startActivityForResult(i, 32697)
                    } else
                        Toast.makeText(activity, "We will need these permissions to upload a photo.", Toast.LENGTH_LONG).show()
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>,
                    token: PermissionToken
                ) {
                    val builder = AlertDialog.Builder(activity)
                        .setTitle("Permissions Required")
                        .setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
                        .setNegativeButton("Cancel",
                            DialogInterface.OnClickListener { dialogInterface, i ->
                                token.cancelPermissionRequest()
                                val manager =
                                    AudioManager.getInstance(
                                        activity
                                    )
                                manager?.playSound(R.raw.ui_xbutton)
                                dialogInterface.dismiss()
                            })
                        .setPositiveButton(
                            "Grant Permissions",
                            DialogInterface.OnClickListener { dialogInterface, i ->
                                token.continuePermissionRequest()
                                dialogInterface.dismiss()
                            }).create()
                    // With cancelable off, back or outside taps can't close the dialog, so it
                    // closes only through a button that continues or cancels the token.
                    builder.setCancelable(false)
                    builder.show()

                    val manager =
                        AudioManager.getInstance(
                            activity
                        )
                    // The popup sound plays as soon as the dialog is shown.
                    manager?.playSound(R.raw.ui_popup)
                }
            }).check()
    }
}
