package com.velredex.android.Activities

import io.reactivex.functions.Consumer

/**
 * Error handler for the property 2 sync: the local user and the switch go back to off, as the
 * server still holds, and loading ends so the tap can be tried again.
 */
internal class ActivateLyfLinkError(private val click: ActivateLyfLinkClick) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
        val thisUser = click.activity.userManager!!.getUser()
        thisUser.setLyfLinkEnabledFlag(0)
        click.activity.userManager!!.updateLocalUser(thisUser)
        click.activity.activationSwitch.isChecked = false
        click.activity.setLoader(false)
    }
}
