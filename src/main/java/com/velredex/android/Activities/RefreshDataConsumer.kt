/*
 * Receives the remote user fetched by RefreshDataListener and updates the navigation and chat
 * badge counts; the user value itself is never read.
 */
package com.velredex.android.Activities

import com.velredex.android.DataModels.User
import io.reactivex.functions.Consumer

class RefreshDataConsumer(private val listener: RefreshDataListener) : Consumer<User> {

    override fun accept(it: User) {
        listener.activity.customBottomNavigation?.updateNotificationsCount()
        listener.activity.chatWithBadge?.updateBadgeCount()
    }

}
