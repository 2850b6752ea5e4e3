/*
 * Takes the remote user fetched by RefreshUserListener and updates the notification and chat badge
 * counts without reading the user.
 */
package com.velredex.android.Activities

import com.velredex.android.DataModels.User
import io.reactivex.functions.Consumer

class RefreshUserConsumer(private val listener: RefreshUserListener) : Consumer<User> {

    override fun accept(it: User) {
        listener.activity.customBottomNavigation?.updateNotificationsCount()
        listener.activity.chatWithBadge?.updateBadgeCount()
    }

}
