/*
 * After a successful unfollow, reloads the activity's data; the response itself is not read.
 */
package com.velredex.android.Activities

import com.velredex.android.DataModels.Responses.MessageResponse

import io.reactivex.functions.Consumer

internal class UnfollowSuccessConsumer(private val listener: UnfollowDialogListener) : Consumer<MessageResponse> {
    override fun accept(data: MessageResponse) {
        listener.activity.loadData()
    }
}
