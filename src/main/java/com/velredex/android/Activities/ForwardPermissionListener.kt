/*
 * Same flow as CallPermissionListener for the forward action: when all permissions are granted it
 * opens MultiUserChatDetailList with the activity's thread, otherwise it shows a toast. Its
 * rationale dialog routes the token to ForwardRationaleCancelListener or
 * ForwardRationaleGrantListener.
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
import java.io.Serializable

class ForwardPermissionListener constructor(internal val activity: ChatDetailActivity) : MultiplePermissionsListener {

    override fun onPermissionsChecked(response: MultiplePermissionsReport) {
        if (response.areAllPermissionsGranted()) {
            val callIntent = Intent(activity, MultiUserChatDetailList::class.java)
            // Unlike the call path, only THREAD_KEY is passed; activity.thread must be non-null,
            // or the !! throws.
            callIntent.putExtra("THREAD_KEY", activity.thread!! as Serializable)
            activity.startActivity(callIntent)
        } else {
            Toast.makeText(activity, "We will need these permissions to Video Call", Toast.LENGTH_LONG).show()
        }
    }

    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
        val alert = AlertDialog.Builder(activity).setTitle("Permissions Required").setMessage("Lyf will need these permissions allowed in order to make a video call.").setNegativeButton("Cancel", ForwardRationaleCancelListener(this, token)).setPositiveButton("Grant Permissions", ForwardRationaleGrantListener(token)).create()
        // Modal, so only the Cancel or Grant button can close it, and both settle the token.
        alert.setCancelable(false)
        alert.show()
        val manager = AudioManager.getInstance(activity)
        manager?.playSound(R.raw.ui_popup)
    }

}
