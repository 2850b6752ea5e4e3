package com.velredex.android.Activities

import com.velredex.android.DataModels.User
import io.reactivex.functions.Consumer

/**
 * No-op success handler for the remote user fetch started after the property 1 sync.
 */
internal object ActivateChatUserSuccess : Consumer<User> {
    @Throws(Exception::class)
    override fun accept(user: User) {
        // the fetched user is not used here
    }
}
