/*
 * Turns on the support flag for the current user through the server, and updates the cached user
 * and refreshes the activity only once that call succeeds.
 */
package com.velredex.android.Activities

import android.view.View
import io.reactivex.functions.Consumer

internal class ActivateLyfSupportClick(private val activity: ChatThreadActivity) : View.OnClickListener {
    public override fun onClick(view: View) {
        // The loading check drops taps while a request is running, so a second request is not
        // sent.
        if (activity.loading) {
            return
        }
        activity.setLoader(true)
        // Property id 3 holds the support flag. The local user is set only once the server call
        // succeeds.
        activity.compositeDisposable?.add(activity.userManager!!.setUserProperty(3, 1)
            .subscribe(Consumer { data ->
                val user = activity.userManager!!.getUser()
                user.setLyfSupportEnabledFlag(1)
                activity.userManager!!.updateLocalUser(user)
                activity.refreshData()
            }, Consumer { error ->
                error.printStackTrace()
                // On failure the loader is hidden again so the user can tap once more.
                activity.setLoader(false)
            }))
    }
}
