/*
 * On click, starts or opens a chat with the single creator held here, through the hosting
 * activity's createAndOpenChatWithUser.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Creator

class FriendChatClickListener(private val context: BaseActivity, private val post: Creator) : View.OnClickListener {

    override fun onClick(view: View?) {
        context.createAndOpenChatWithUser(listOf(post))
    }

}
