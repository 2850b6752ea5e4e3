/*
 * Handles the take-photo button on the post editor, with the same eight-attachment and hyperlink
 * limits as file picking. It asks Dexter for storage and camera permissions. Once all are granted,
 * it creates a new attachment id and an image file through the activity, turns that file into a
 * content URI with FileProvider, and launches the camera app to write the photo there. The
 * activity keeps the file, URI and id in its own fields so its result handler can find the
 * captured image later. A rationale dialog that can't be dismissed lets the user continue or
 * cancel the permission request.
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
import java.io.IOException
import java.util.UUID

class PhotoCaptureClickListener(private val activity: EditPostActivity): View.OnClickListener {

    override fun onClick(view: View?) {
        // Returns at once when 8 attachments are already held or a hyperlink is attached.
        if (activity.attachmentUris.size >= 8 || activity.hyperlinkAttatched) return

        Dexter.withContext(
            activity
        )
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
            .withListener(object: MultiplePermissionsListener {
                override fun onPermissionsChecked(response: MultiplePermissionsReport) {
                    if (response.areAllPermissionsGranted()) {
                        // The count is checked again because it may have changed while the
                        // permission prompt was showing.
                        if (activity.attachmentUris.size >= 8) return

                        // A new id is made on every attempt, before it is known whether a camera
                        // app exists or the file can be created.
                        activity.createAttachmentId = UUID.randomUUID().toString()
                        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // A null resolveActivity means no installed app handles image capture, and
                        // then nothing further happens.
                        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                            // Create the File where the photo should go
                            activity.photoFile = try {
                                // An IOException leaves photoFile null, which skips the capture
                                // below.
                                activity.createImageFile()
                            } catch (ex: IOException) {
                                // Error occurred while creating the File
                                null
                            }

                            // Continue only if the File was successfully created
                            if (activity.photoFile != null) {
                                // The authority string must match a FileProvider declared in the
                                // manifest, or getUriForFile throws IllegalArgumentException.
                                activity.currentPhotoUri = FileProvider.getUriForFile(
                                    activity,
                                    "com.velredex.android.Utility.GenericFileProvider",
                                    activity.photoFile!!
                                )
                                // With EXTRA_OUTPUT the camera app writes the full-size image to
                                // this URI, which is why currentPhotoUri is kept on the activity.
                                takePictureIntent.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    activity.currentPhotoUri
                                )
                                // The activity's onActivityResult tells this capture apart by its
                                // request code.
                                activity.startActivityForResult(
                                    takePictureIntent,
                                    1000
                                )
                            }
                        }
                    } else
                        Toast.makeText(activity, "We will need these permissions to upload a photo.", Toast.LENGTH_LONG).show()
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // The dialog only asks the user; Dexter proceeds only once the token is
                    // continued or cancelled.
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
                    // Cancelable is off, so the dialog closes only through one of its two buttons.
                    builder.setCancelable(false)
                    builder.show()

                    val manager =
                        AudioManager.getInstance(
                            activity
                        )
                    manager?.playSound(R.raw.ui_popup)
                }
            }).check()
    }
}
