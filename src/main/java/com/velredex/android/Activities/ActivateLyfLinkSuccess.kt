package com.velredex.android.Activities

import com.velredex.android.DataModels.Responses.MessageResponse
import io.reactivex.functions.Consumer

internal class ActivateLyfLinkSuccess(private val click: ActivateLyfLinkClick) :
    Consumer<MessageResponse> {
    @Throws(Exception::class)
    override fun accept(messageResponse: MessageResponse) {
        // Once the server accepts property 2, loading ends and the threads are loaded again.
        click.activity.setLoader(false)
        click.activity.refreshData()
    }
}
