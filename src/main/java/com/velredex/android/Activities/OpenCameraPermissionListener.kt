/*
 * A Dexter listener that, once every requested permission is granted, starts the system camera so
 * that it saves a full-size photo into a new file owned by the activity. It shares state with
 * BaseActivity: it sets createAttachmentId, photoFile and currentPhotoUri before it starts the
 * camera with request code 1000, so the activity's result handling can find the photo. If
 * permission is refused, it shows a toast. When a rationale is needed, a dialog passes the Dexter
 * token to the cancel or continue listener.
 */
package com.velredex.android.Activities

import android.app.AlertDialog
import android.content.Intent
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import java.io.IOException
import java.util.UUID

class OpenCameraPermissionListener(private val activity: BaseActivity) : MultiplePermissionsListener{
    override fun onPermissionsChecked(response: MultiplePermissionsReport) {
        if (response.areAllPermissionsGranted()) {
            // if the user accepts permissions, check if there are less than 8 attachments, then open camera
            if (activity.attachmentUris.size < 8) {
                // A new id is made on every attempt, even when no camera app exists or file
                // creation fails later.
                activity.createAttachmentId = UUID.randomUUID().toString()
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // This is null when no installed app handles image capture, and then nothing is
                // launched.
                if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
                    // a failed file creation leaves no photo file
                    activity.photoFile = try {
                        activity.createImageFile()
                    } catch (ex: IOException) {
                        null
                    }

                    // Continue only if the File was successfully created
                    if (activity.photoFile != null) {
                        // FileProvider throws if this authority does not match a provider declared
                        // in the manifest.
                        activity.currentPhotoUri = FileProvider.getUriForFile(activity,
                                "com.velredex.android.Utility.GenericFileProvider",
                                activity.photoFile!!)
                        // With EXTRA_OUTPUT the camera writes the image to this uri rather than
                        // returning a small thumbnail.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.currentPhotoUri)
                        activity.startActivityForResult(takePictureIntent, 1000)
                    }
                }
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
        permissionDialog.setNegativeButton("Cancel", EditBeatPermissionRationaleCancelListener(activity, token))
        permissionDialog.setPositiveButton("Grant Permissions", EditBeatPermissionRationaleContinueListener(token))
        val alertDialog = permissionDialog.create()

        // The user cannot dismiss the dialog by back press or an outside touch, so the token goes
        // to one of the two button listeners.
        alertDialog.setCancelable(false)
        alertDialog.show()
        AudioManager.getInstance(activity)?.playSound(R.raw.ui_popup)
    }
}
