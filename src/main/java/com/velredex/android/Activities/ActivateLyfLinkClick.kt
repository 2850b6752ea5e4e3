package com.velredex.android.Activities

import android.view.View
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

internal class ActivateLyfLinkClick(internal val activity: ChatThreadActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Taps are ignored while the activity reports loading, so a sync already in flight is not
        // repeated.
        if (!activity.loading) {
            activity.setLoader(true)

            val thisUser = activity.userManager!!.getUser()

            AudioManager.getInstance(activity).playSound(R.raw.ui_plus)

            // The local user and the switch change before the server call, and go back if it fails.
            thisUser.setLyfLinkEnabledFlag(1)

            activity.activationSwitch.isChecked = true
            activity.userManager!!.updateLocalUser(thisUser)

            // sync the enabled flag (property 2) to the server
            activity.compositeDisposable?.add(
                activity.userManager!!.setUserProperty(
                    2,
                    1
                ).subscribe(
                    ActivateLyfLinkSuccess( this),
                    ActivateLyfLinkError(this)
                )
            )
        }
    }
}
