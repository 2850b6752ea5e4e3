/*
 * Runs once the server accepts the chat flag: it subscribes to a remote user fetch whose result
 * ActivateChatUserSuccess ignores, then calls refreshData on the activity.
 */
package com.velredex.android.Activities

import com.velredex.android.DataModels.Responses.MessageResponse
import io.reactivex.functions.Consumer

internal class ActivateChatSuccess(private val click: ActivateChatClick) :
    Consumer<MessageResponse> {
    @Throws(Exception::class)
    override fun accept(messageResponse: MessageResponse) {
        click.activity.compositeDisposable?.add(
            click.activity.userManager!!.getRemoteUser().subscribe(
                ActivateChatUserSuccess, ActivateChatUserError
            )
        )
        click.activity.refreshData()
    }
}
