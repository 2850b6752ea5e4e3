/*
 * Lets ChatDetailActivity pick images or videos once Dexter reports all requested permissions
 * granted, and shows a toast on denial. Its rationale dialog hands the token to
 * GalleryRationaleCancelListener or GalleryRationaleGrantListener, and the chosen file returns to
 * the activity's result callback.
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

class GalleryPermissionListener constructor(internal val activity: ChatDetailActivity) : MultiplePermissionsListener {

    override fun onPermissionsChecked(response: MultiplePermissionsReport) {
        if (response.areAllPermissionsGranted()) {
            // Caps attachments: with 8 or more already in attachmentUris the picker is not opened
            // and nothing is shown.
            if (activity.attachmentUris.size < 8) {
                val imageIntent = Intent()
                imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                imageIntent.action = Intent.ACTION_GET_CONTENT
                imageIntent.type = "*/*"
                imageIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                // The result arrives in the activity's onActivityResult under request code 32697,
                // so that handler must check the same number.
                activity.startActivityForResult(imageIntent, 32697)
            }
        } else {
            Toast.makeText(activity, "We will need these permissions to upload a photo.", Toast.LENGTH_LONG).show()
        }
    }

    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
        val alert = AlertDialog.Builder(activity).setTitle("Permissions Required").setMessage("Lyf will need these permissions allowed in order to upload photos and videos.").setNegativeButton("Cancel", GalleryRationaleCancelListener(this, token)).setPositiveButton("Grant Permissions", GalleryRationaleGrantListener(token)).create()
        alert.setCancelable(false)
        alert.show()
        val manager = AudioManager.getInstance(activity)
        manager?.playSound(R.raw.ui_popup)
    }

}
