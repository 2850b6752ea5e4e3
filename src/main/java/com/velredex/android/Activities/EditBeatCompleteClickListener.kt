/*
 * Drives the complete/reactivate button on the beat edit screen. A beat that is not completed is
 * completed only after the user confirms a dialog, while a completed one is reactivated at once.
 * Either request goes through the activity's user manager, and its subscription is kept in the
 * activity's composite disposable. On success the activity reloads its data, the button label and
 * tint change, and the beat is refreshed and set up again; a failure shows a toast.
 */
package com.velredex.android.Activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.velredex.android.DataModels.Responses.MessageResponse
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import io.reactivex.functions.Consumer

internal class EditBeatCompleteClickListener(private val activity: EditBeatActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val beat = activity.beat
        // Status 2 means the beat is already completed, so the button reactivates it
        if (beat?.statusId == null || beat.statusId != 2) {

            AlertDialog.Builder(activity)
                .setTitle("Are you sure you want to complete this experience?")
                .setMessage("Completing means that you will no longer be able to post on this experience page. After 48 hours, your experience will automatically be relocated to Completed")
                .setPositiveButton("Complete", DialogInterface.OnClickListener { di, which ->
                    di.dismiss()
                    // Nothing is sent when the activity has no composite disposable.
                    if (activity.compositeDisposable != null) {
                        activity.compositeDisposable!!.add(activity.userManager!!.completeBeat(activity.beat)
                            .subscribe(Consumer<MessageResponse> { data ->
                                activity.refreshData()

                                // Swap the label, tint and privacy icon to the completed look; the
                                // icon's tint list is cleared so the drawable shows its own
                                // colours.
                                activity.completeBeatText?.setText("Reactivate Experience")
                                activity.tint!!.setImageResource(R.color.deep_teal)
                                activity.tint!!.alpha = 0.6f
                                Glide.with(activity)
                                    .load(R.drawable.green_circle_check)
                                    .into(activity.beatPrivacy!!)
                                activity.beatPrivacy!!.setImageTintList(null)
                                activity.refreshBeatAndSetup()
                            }, Consumer<Throwable> { e ->
                                Toast.makeText(
                                    activity,
                                    "An error occurred. Please try again later.",
                                    Toast.LENGTH_LONG
                                ).show()
                                e.printStackTrace()
                            }))
                    }
                })
                .setNegativeButton("Cancel", DialogInterface.OnClickListener { di, which ->
                    AudioManager.getInstance(activity)?.playSound(R.raw.ui_xbutton)
                    di.dismiss()
                }).create().show()
            // The popup sound plays as soon as the dialog is shown, not after the user chooses.
            AudioManager.getInstance(activity)?.playSound(R.raw.ui_popup)
        } else {
            // Reactivation asks for no confirmation, and as above nothing is sent without a
            // composite disposable.
            if (activity.compositeDisposable != null) {
                activity.compositeDisposable!!.add(activity.userManager!!.reactivateBeat(activity.beat)
                    .subscribe(Consumer<MessageResponse> { data ->
                        activity.refreshData()

                        activity.completeBeatText?.setText("Complete Experience")
                        // Restore the label and black tint, at the same 0.6 alpha used on
                        // completion.
                        activity.tint!!.setImageResource(R.color.black)
                        activity.tint!!.alpha = 0.6f

                        activity.refreshBeatAndSetup()
                    }, Consumer<Throwable> { error ->
                        Toast.makeText(activity, "An error occurred. Please try again later.", Toast.LENGTH_LONG)
                            .show()
                        error.printStackTrace()
                    }))
            }

        }

    }
}
