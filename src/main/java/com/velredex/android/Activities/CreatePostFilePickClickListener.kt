/*
 * Click handler for the post screen's file-pick button. It refuses when eight attachments already
 * exist or a link preview is attached. Otherwise it asks Dexter for storage read and write
 * permissions. Once both are granted, it opens the system content picker limited to images and
 * videos, and the chosen file comes back to the activity's activity-result callback. If Dexter
 * asks for a rationale, a dialog that cannot be dismissed makes the user either continue or cancel
 * the pending permission request.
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

internal class CreatePostFilePickClickListener(private val activity: CreatePostActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        // A link preview attachment blocks every media attachment, and eight is the attachment
        // cap, so either condition ends the click early.
        if (activity.attachmentUris.size >= 8 || activity.hyperlinkAttatched) return

        // Dexter's check is asynchronous, so the outcome arrives later in onPermissionsChecked or
        // onPermissionRationaleShouldBeShown.
        Dexter.withContext(activity)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {

                        if (multiplePermissionsReport.areAllPermissionsGranted()) {
                            // The count is checked again because attachments may have been added
                            // while the permission request was pending.
                            if (activity.attachmentUris.size >= 8) return
                            val intent = Intent()
                            // Lets the app that receives the returned content URI read it.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.action = Intent.ACTION_GET_CONTENT
                            intent.type = "*/*"
                            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf<String>("image/*", "video/*"))
                            // The picked file returns to the activity tagged with request code
                            // 32697.
                            activity.startActivityForResult(intent, 32697)
                        } else {
                            // Denial of either permission lands here, and no picker opens.
                            Toast.makeText(activity, "We will need these permissions to upload a photo.", Toast.LENGTH_LONG).show()
                        }
                    }

                    // Dexter holds the request open until the token is continued or cancelled, and
                    // each dialog button resolves it one way or the other.
                    override fun onPermissionRationaleShouldBeShown(list: List<PermissionRequest>, permissionToken: PermissionToken) {
                        val dialogBox = AlertDialog.Builder(activity)
                                .setTitle("Permissions Required")
                                .setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
                                .setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                        permissionToken.cancelPermissionRequest()
                                        val instance = AudioManager.getInstance(activity)
                                        instance?.playSound(R.raw.ui_xbutton)
                                        dialogInterface.dismiss()
                                    }
                                })
                                .setPositiveButton("Grant Permissions", object : DialogInterface.OnClickListener {
                                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                        permissionToken.continuePermissionRequest()
                                        dialogInterface.dismiss()
                                    }
                                })
                                .create()
                        // Back presses and outside taps can't close the dialog, so the token is
                        // never left unresolved.
                        dialogBox.setCancelable(false)
                        dialogBox.show()
                        // getInstance may return null, and then the popup sound is simply skipped.
                        val instance = AudioManager.getInstance(activity)
                        instance?.playSound(R.raw.ui_popup)
                    }
                }).check()
    }
}
