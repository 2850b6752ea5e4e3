/*
 * Shows four notification switches for friend invitations, accepted friend requests, follow
 * invitations and chat requests, and sends each change to the user's notification settings.
 * onCreate binds the views first and then reads the saved state, so setupData only runs once every
 * switch exists. Tapping a row flips its switch, and each switch's change listener plays a sound
 * and starts an update request held in compositeDisposable. refreshData reads the stored settings
 * again and attaches new listeners.
 */
package com.velredex.android.Activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.di.UserComponent
import com.suke.widget.SwitchButton

class InvitationsFriendsSettingsActivity : BaseActivity() {
    lateinit var back: ImageView
    lateinit var whenInvitedFriends: ConstraintLayout
    lateinit var whenInvitedFriendsSwitch: SwitchButton
    lateinit var whenAcceptFriend: ConstraintLayout
    lateinit var whenAcceptFriendSwitch: SwitchButton
    lateinit var invitedToFollow: ConstraintLayout
    lateinit var invitedToFollowSwitch: SwitchButton
    lateinit var requestToChat: ConstraintLayout
    lateinit var requestToChatSwitch: SwitchButton
    lateinit var nextButton: Button

    /**
     * Left empty, so this screen does nothing when the user component is set up.
     */
    override fun onUserComponentSetup(userComponent: UserComponent?) {}


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitations_friends_settings)
        // Must run before setupData, which reads the lateinit switch fields and would throw if
        // they were not yet assigned.
        bindViews()
        setupData()
    }

    fun bindViews() {
        back = findViewById(R.id.back)
        back.setOnClickListener {
            // The safe call skips the sound when getInstance returns null, and the screen still
            // closes.
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish();
        }

        whenInvitedFriends = findViewById(R.id.invite_friends)
        whenInvitedFriendsSwitch = findViewById(R.id.invite_friends_switch)
        whenAcceptFriend = findViewById(R.id.accept_friend)
        whenAcceptFriendSwitch = findViewById(R.id.accept_friend_switch)
        invitedToFollow = findViewById(R.id.invited_to_follow)
        invitedToFollowSwitch = findViewById(R.id.invited_to_follow_switch)
        requestToChat = findViewById(R.id.request_to_chat)
        requestToChatSwitch = findViewById(R.id.request_to_chat_switch)




        // Each row's click toggles its switch, so tapping anywhere in the row is handled the same
        // as tapping the switch.
        whenInvitedFriends.setOnClickListener(View.OnClickListener {
            whenInvitedFriendsSwitch.toggle()
        })
        whenAcceptFriend.setOnClickListener(View.OnClickListener {
            whenAcceptFriendSwitch.toggle()
        })
        invitedToFollow.setOnClickListener(View.OnClickListener {
            invitedToFollowSwitch.toggle()
        })
        requestToChat.setOnClickListener(View.OnClickListener {
            requestToChatSwitch.toggle()
        })
    }
    /**
     * Re-reads every switch from userManager's current user and attaches fresh listeners.
     */
    override fun refreshData() {
        super.refreshData()
        setupData()

    }
    // Each notification property id is one above its index in the user's settings list.
    private fun setupData() {
        // Requires the settings list to hold at least eight entries, since indexes 4 to 7 are
        // read. On the first call the state is set before any listener is attached, so loading the
        // stored value sends no request.
        whenInvitedFriendsSwitch.isChecked = userManager!!.user.settings[4].enabled_flag == 1
        whenInvitedFriendsSwitch.setOnCheckedChangeListener { _, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)

            // Kotlin does not evaluate the argument of a safe call on a null receiver, so no
            // request is made when compositeDisposable is null. A failed request only prints its
            // stack trace, and the switch keeps the position the user chose.
            compositeDisposable?.add(userManager!!.setNotificationProperty(5, if (isChecked) 1 else 0)
                    .subscribe({data ->

                    }, {e ->
                        e.printStackTrace()
                    }))
        }

        whenAcceptFriendSwitch.isChecked = userManager!!.user.settings[5].enabled_flag == 1

        whenAcceptFriendSwitch.setOnCheckedChangeListener { _, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            compositeDisposable?.add(userManager!!.setNotificationProperty(6, if (isChecked) 1 else 0)
                    .subscribe({data ->

                    }, {e ->
                        e.printStackTrace()
                    }))
        }

        invitedToFollowSwitch.isChecked = userManager!!.user.settings[6].enabled_flag == 1

        invitedToFollowSwitch.setOnCheckedChangeListener { _, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            compositeDisposable?.add(userManager!!.setNotificationProperty(7, if (isChecked) 1 else 0)
                    .subscribe({data ->

                    }, {e ->
                        e.printStackTrace()
                    }))
        }
        // Index 7 matches property 8, the last of the four switches.
        requestToChatSwitch.isChecked = userManager!!.user.settings[7].enabled_flag == 1

        requestToChatSwitch.setOnCheckedChangeListener { _, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)

            compositeDisposable?.add(userManager!!.setNotificationProperty(8, if (isChecked) 1 else 0)
                    .subscribe({data ->

                    }, {e ->
                        e.printStackTrace()
                    }))
        }
    }

}
