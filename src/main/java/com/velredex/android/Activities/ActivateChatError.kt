package com.velredex.android.Activities

import io.reactivex.functions.Consumer

/**
 * Error handler for the property 1 sync: the local user goes back to chat off, as the server
 * still holds.
 */
internal class ActivateChatError(private val click: ActivateChatClick) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
        val thisUser = click.activity.userManager!!.getUser()
        thisUser.setChatEnabledFlag(0)
        click.activity.userManager!!.updateLocalUser(thisUser)
    }
}
