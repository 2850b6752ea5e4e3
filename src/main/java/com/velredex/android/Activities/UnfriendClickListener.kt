/*
 * Removes the external user as a friend immediately, without the confirmation dialog.
 */
package com.velredex.android.Activities

import android.view.View

class UnfriendClickListener(val rework: ProfileActivityRework)  : View.OnClickListener{
    override fun onClick(view: View?) {
        // If uniqueCompositeDisposable is null, removeFriend is skipped. A success refreshes the
        // profile, and an error is only printed.
        rework.uniqueCompositeDisposable?.add(
                rework.userManager?.removeFriend(rework.externalUser?.userId ?: throw NullPointerException())!!
                        .subscribe({
                            rework.buildExternalUser()
                        }, {
                            it.printStackTrace()
                        })
        )
    }
}
