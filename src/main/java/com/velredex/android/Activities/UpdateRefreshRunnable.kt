/*
 * Refreshes the user, data and messages on the activity in that order, then forwards the observer
 * update to childUpdate.
 */
package com.velredex.android.Activities

import java.util.Observable

class UpdateRefreshRunnable(private val activity: BaseActivity, private val observable: Observable, private val arg: Any?) : Runnable {
    override fun run() {
        activity.refreshUser()
        activity.refreshData()
        activity.loadMessages()
        activity.childUpdate(observable, arg)
    }
}
