/*
 * Once a notification has been marked read, refreshes the activity's data; the response body is
 * ignored.
 */
package com.velredex.android.Activities

import com.velredex.android.DataModels.Responses.MessageResponse
import io.reactivex.functions.Consumer

class SetNotificationReadConsumer(private val activity: BaseActivity) : Consumer<MessageResponse> {

    override fun accept(data: MessageResponse) {
        activity.refreshData()
    }

}
