/*
 * Confirms and performs deletion of the beat being edited. A click opens a warning dialog with a
 * popup sound. Delete sends the delete request through the activity's user manager and closes the
 * activity once it succeeds. Cancel plays a close sound and dismisses the dialog.
 */
package com.velredex.android.Activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.velredex.android.DataModels.Responses.MessageResponse
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import io.reactivex.functions.Consumer

internal class EditBeatDeleteClickListener(private val activity: EditBeatActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        AlertDialog.Builder(activity)
            .setTitle("Are you sure?")
            .setMessage("You are about to delete your experience, including all posts, comments, and support. This cannot be undone! Are you sure you wish to continue?")
            .setPositiveButton("Delete", DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // The dialog is dismissed before the request is made, and with no composite
                // disposable nothing is sent.
                if (activity.compositeDisposable != null) {
                    // A failed delete only prints the trace, and the activity stays open with no
                    // message.
                    activity.compositeDisposable!!.add(activity.userManager!!.deleteBeat(activity.beat)
                        .subscribe(Consumer<MessageResponse> { data ->
                            activity.finish()
                        }, Consumer<Throwable> { e ->
                            e.printStackTrace()
                        }))
                }
            })
            .setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which ->
                AudioManager.getInstance(activity)?.playSound(R.raw.ui_xbutton)
                dialog.dismiss()
            }).create().show()
        AudioManager.getInstance(activity)?.playSound(R.raw.ui_popup)
    }
}
