/*
 * After a successful comment reaction, logs an analytics event chosen by the reaction value, then
 * refreshes the activity's data.
 */
package com.velredex.android.Activities

import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.DataModels.Responses.MessageResponse
import io.reactivex.functions.Consumer

class ReactToCommentConsumer(private val activity: BaseActivity, private val value: Int) : Consumer<MessageResponse> {
    override fun accept(item: MessageResponse) {
        // Only 1 counts as approval; any other value, for example 0 or -1, logs a disapproval.
        if (value == 1) {
            FirebaseAnalytics.getInstance(activity.applicationContext).logEvent("Comment_Approved", null)
        } else {
            FirebaseAnalytics.getInstance(activity.applicationContext).logEvent("Comment_Disapproved", null)
        }
        activity.refreshData()
    }
}
