/*
 * Asks the user to confirm before removing the shown external user as a friend. Once the removal
 * succeeds, it refreshes the profile through buildExternalUser.
 */
package com.velredex.android.Activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

class ConfirmRemoveFriendClickListener(val rework: ProfileActivityRework)  : View.OnClickListener{
    override fun onClick(view: View?) {
        // externalUser must be non-null at click time, because its displayName is read with !! for
        // the message.
        AlertDialog.Builder(rework)
                .setTitle("Are you sure?")
                .setMessage(String.format("Once you remove %s as your friend, you will have to send a request if you want to be friends again.", rework.externalUser!!.displayName))
                .setNegativeButton("Cancel") { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                .setPositiveButton("Remove") { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    // If uniqueCompositeDisposable is null, the safe call skips its argument, so
                    // removeFriend never runs. A null userManager throws instead. Errors are only
                    // printed.
                    rework.uniqueCompositeDisposable?.add(
                            rework.userManager?.removeFriend(rework.externalUser?.userId ?: throw NullPointerException())!!
                                    .subscribe({
                                        rework.buildExternalUser()
                                    }, {
                                        it.printStackTrace()
                                    })
                    )
                }
                .create()
                .show()
        // The popup sound plays once the dialog is shown, whichever button is later pressed.
        AudioManager.getInstance(rework)?.playSound(R.raw.ui_popup)
    }

}
