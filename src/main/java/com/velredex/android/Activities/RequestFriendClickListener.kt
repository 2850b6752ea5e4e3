/*
 * Sends a friend request to the profile's external user when the user's flag permits it. Otherwise
 * it shows a dialog explaining how friendship becomes possible.
 */
package com.velredex.android.Activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.velredex.android.DataModels.User
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import kotlin.jvm.internal.Ref

class RequestFriendClickListener(val rework: ProfileActivityRework, val user: Ref.ObjectRef<User>) : View.OnClickListener{

    override fun onClick(view: View?) {
        // The Ref is read at click time, so the current User in it decides the result.
        val canSendFriendRequest = user.element.allow_friend_add_flag
        // Only the value 1 allows a request. A null or any other value falls to the dialog.
        if (canSendFriendRequest != null && canSendFriendRequest == 1) {
            // The request targets externalUser's id, not user.element. A success rebuilds the
            // profile, and an error is only printed.
            rework.uniqueCompositeDisposable?.add(
                    rework.userManager?.requestFriend(rework.externalUser?.userId ?: throw NullPointerException())!!
                            .subscribe({
                                rework.buildExternalUser()
                            }, {
                                it.printStackTrace()
                            })
            )
        } else {
            AlertDialog.Builder(rework)
                    .setTitle("Invite to be Friends")
                    .setMessage("To invite this user to be your friend, you must either follow one of their experiences or they must be following one of yours.")
                    .setPositiveButton("Ok") { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()
            // The popup sound accompanies the explanation dialog.
            AudioManager.getInstance(rework)?.playSound(R.raw.ui_popup)
        }
    }

}
