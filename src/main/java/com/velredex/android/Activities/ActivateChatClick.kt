/*
 * Handles the tap that turns chat on: the local user changes first, then the server is told, and
 * the reply goes to ActivateChatSuccess or ActivateChatError.
 */
package com.velredex.android.Activities

import android.view.View

internal class ActivateChatClick(internal val activity: ChatThreadActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val thisUser = activity.userManager!!.getUser()
        // Set locally before the server call; if the call fails, ActivateChatError puts it back to
        // 0.
        thisUser.setChatEnabledFlag(1)
        activity.userManager!!.updateLocalUser(thisUser)
        // sync the enabled flag (property 1) to the server
        activity.compositeDisposable?.add(
            activity.userManager!!.setUserProperty(
                1,
                1
            ).subscribe(
                ActivateChatSuccess(this),
                ActivateChatError(this)
            )
        )
    }
}
