/*
 * After a successful post reaction, logs a fixed analytics event whatever the response contains,
 * then refreshes the activity's data.
 */
package com.velredex.android.Activities

import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.DataModels.Responses.MessageResponse
import io.reactivex.functions.Consumer

class ReactToPostConsumer(private val activity: BaseActivity) : Consumer<MessageResponse> {
    override fun accept(item: MessageResponse) {
        FirebaseAnalytics.getInstance(activity.applicationContext).logEvent("Post_Supported", null)
        activity.refreshData()
    }
}
