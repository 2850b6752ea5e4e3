/*
 * Click handler for the post screen's camera button. Under the same eight-attachment and
 * no-link-preview limits as the file picker, it asks Dexter for storage and camera permissions.
 * Once all are granted, it gives the activity a fresh attachment id, creates an image file, and
 * stores both the file and its FileProvider content URI on the activity. It then launches the
 * camera to write the full-size photo into that URI. The activity's result handling for request
 * code 1000 relies on those stored fields, so they are set before the camera starts.
 */
package com.velredex.android.Activities

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import java.io.File
import java.io.IOException
import java.util.UUID

internal class CreatePostPhotoClickListener(private val activity: CreatePostActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        // A link preview attachment blocks all media, and eight attachments is the cap.
        if (activity.attachmentUris.size >= 8 || activity.hyperlinkAttatched) return

        // The CAMERA permission is requested along with storage because the capture intent is
        // launched by this app.
        Dexter.withContext(activity)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {

                        if (multiplePermissionsReport.areAllPermissionsGranted()) {
                            // The count is checked again since attachments may have changed while
                            // the permission request was pending.
                            if (activity.attachmentUris.size >= 8) return
                            // A new id is made for each capture attempt, even when the camera
                            // later turns out to be unavailable.
                            activity.createAttachmentId = UUID.randomUUID().toString()
                            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // When no installed app handles image capture, nothing launches and no
                            // message is shown.
                            if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
                                var photoFile: File? = null
                                // If createImageFile throws IOException, the error is swallowed
                                // and photoFile stays null, so the camera isn't launched.
                                try {
                                    photoFile = activity.createImageFile()
                                } catch (ex: IOException) {
                                }

                                // This is assigned even when null, so a failed file creation
                                // replaces any earlier photo file on the activity.
                                activity.photoFile = photoFile
                                if (photoFile != null) {
                                    // FileProvider requires this authority string to match a
                                    // provider declared in the manifest, or getUriForFile throws
                                    // IllegalArgumentException.
                                    activity.currentPhotoUri = FileProvider.getUriForFile(activity, "com.velredex.android.Utility.GenericFileProvider",
                                            photoFile)
                                    // With EXTRA_OUTPUT set, the camera writes the full image to
                                    // this URI instead of returning a thumbnail in the result
                                    // data.
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.currentPhotoUri)
                                    // The capture result returns to the activity under request
                                    // code 1000.
                                    activity.startActivityForResult(takePictureIntent, 1000)
                                }
                            }

                        } else {
                            Toast.makeText(activity, "We will need these permissions to upload a photo.", Toast.LENGTH_LONG).show()
                        }
                    }

                    // Dexter waits on the token, and the dialog's two buttons either continue or
                    // cancel it.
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
                        // Because the dialog can't be cancelled, only a button press closes it, so
                        // the token is always resolved.
                        dialogBox.setCancelable(false)
                        dialogBox.show()
                        val instance = AudioManager.getInstance(activity)
                        instance?.playSound(R.raw.ui_popup)
                    }
                }).check()
    }
}
