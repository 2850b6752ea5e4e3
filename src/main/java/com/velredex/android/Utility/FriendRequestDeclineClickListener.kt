/*
 * Declining a friend request plays the deny sound and passes the creator to the callback's
 * declineFriend, which carries out the decline.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Creator
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces

class FriendRequestDeclineClickListener(private val context: BaseActivity, private val callback: Interfaces.FriendRequestInterface, private val beat: Creator) : View.OnClickListener {

    /**
     * The view parameter is non-null here, unlike the nullable one in the accept listener.
     */
    override fun onClick(view: View) {
        AudioManager.getInstance(context)?.playSound(R.raw.ui_friendrequestdeny)
        callback.declineFriend(beat)
    }

}
