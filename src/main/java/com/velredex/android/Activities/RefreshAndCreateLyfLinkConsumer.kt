/*
 * Consumer for a message response that first refreshes the chat thread activity and then starts
 * creating a new Lyf Link.
 */
package com.velredex.android.Activities

import com.velredex.android.DataModels.Responses.MessageResponse
import io.reactivex.functions.Consumer

internal class RefreshAndCreateLyfLinkConsumer(private val owner: ChatThreadActivity) : Consumer<MessageResponse> {
    override fun accept(data: MessageResponse) {
        owner.refreshData()
        owner.createNewLyfLink()
    }
}
