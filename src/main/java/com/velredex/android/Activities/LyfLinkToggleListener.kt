/*
 * Sends the Lyf Link switch state to the server as property 2, with 1 when checked and 0 when
 * unchecked, and keeps the cached user's flag in step with it.
 */
package com.velredex.android.Activities

import com.suke.widget.SwitchButton
import io.reactivex.functions.Consumer

internal class LyfLinkToggleListener(private val activity: ChatThreadActivity) : SwitchButton.OnCheckedChangeListener {
    public override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        // The local copy is changed before the server call and goes back if that call fails.
        // refreshData runs only on success.
        if (isChecked) {
            val user = activity.userManager!!.getUser()
            // This same user object is captured by the error lambda below, so the rollback writes
            // back the very object fetched here.
            user.setLyfLinkEnabledFlag(1)
            activity.userManager!!.updateLocalUser(user)
            activity.compositeDisposable?.add(activity.userManager!!.setUserProperty(2, 1)
                .subscribe(Consumer{ data -> activity.refreshData() }, Consumer{ error -> error.printStackTrace()
                    // On failure the flag goes back to 0 and the cached user is saved again; the
                    // switch itself is not moved here.
                    user.setLyfLinkEnabledFlag(0)
                    activity.userManager!!.updateLocalUser(user) }))
        } else {
            val user = activity.userManager!!.getUser()
            user.setLyfLinkEnabledFlag(0)
            activity.userManager!!.updateLocalUser(user)
            activity.compositeDisposable?.add(activity.userManager!!.setUserProperty(2, 0)
                .subscribe(Consumer { data -> activity.refreshData() }, Consumer { error -> error.printStackTrace()
                    // Same rollback for the unchecked case: the flag returns to 1.
                    user.setLyfLinkEnabledFlag(1)
                    activity.userManager!!.updateLocalUser(user) }))
        }
    }
}
