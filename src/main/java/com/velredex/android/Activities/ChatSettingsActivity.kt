/*
 * Shows four on/off chat preferences, each a row layout paired with a switch. onCreate binds the
 * views, then setupData reads the current values from the user held by userManager and attaches
 * listeners that send each change back as 1 or 0. Tapping a row toggles its switch, which runs the
 * same listener as tapping the switch. refreshData reruns setupData so the switches follow
 * reloaded user data.
 */
package com.velredex.android.Activities

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.di.UserComponent
import com.suke.widget.SwitchButton

class ChatSettingsActivity : BaseActivity() {

    lateinit var back: ImageView
    lateinit var nextButton: Button
    /**
     * Each ConstraintLayout below is the tappable row for the SwitchButton declared after it.
     */
    lateinit var receiveAndSendMessages: ConstraintLayout
    lateinit var receiveAndSendMessagesSwitch: SwitchButton
    lateinit var messageRequests: ConstraintLayout
    lateinit var messageRequestsSwitch: SwitchButton
    lateinit var videoChat: ConstraintLayout
    lateinit var videoChatSwitch: SwitchButton
    lateinit var lyfLink: ConstraintLayout
    lateinit var lyfLinkSwitch: SwitchButton


    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_settings)
        // bindViews has to run first, because setupData reads the lateinit switches and would
        // throw before they are assigned.
        bindViews()
        setupData()
    }

    fun bindViews() {
        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }

        receiveAndSendMessages = findViewById(R.id.receive_and_send)
        receiveAndSendMessagesSwitch = findViewById(R.id.receive_and_send_switch)
        messageRequests = findViewById(R.id.message_requests)
        messageRequestsSwitch = findViewById(R.id.message_requests_switch)
        videoChat = findViewById(R.id.video_chat)
        videoChatSwitch = findViewById(R.id.video_chat_switch)
        lyfLink = findViewById(R.id.lyf_link)
        lyfLinkSwitch = findViewById(R.id.lyf_link_switch)

        // Tapping a whole row toggles its switch
        receiveAndSendMessages.setOnClickListener { receiveAndSendMessagesSwitch.toggle() }
        messageRequests.setOnClickListener { messageRequestsSwitch.toggle() }
        videoChat.setOnClickListener { videoChatSwitch.toggle() }
        lyfLink.setOnClickListener { lyfLinkSwitch.toggle() }


    }

    override fun refreshData() {
        super.refreshData()
        setupData()
    }

    private fun setupData() {
        // The three notification switches read settings by list index, and each sends a property
        // id one higher than that index: settings[1] goes out as 2, settings[2] as 3, and
        // settings[3] as 4.
        val settings = userManager!!.user.settings

        // The checked state is set before the new listener is attached, so the initial value is
        // not sent through this listener.
        receiveAndSendMessagesSwitch.isChecked = settings[1].enabled_flag == 1
        receiveAndSendMessagesSwitch.setOnCheckedChangeListener { view, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            // Because of the safe call, a null compositeDisposable means the request expression is
            // never evaluated and nothing is sent. On error the trace is only printed and the
            // switch keeps its new position.
            this.compositeDisposable?.add(userManager!!.setNotificationProperty(2, if (isChecked) 1 else 0)
                .subscribe({

                }, { t: Throwable ->
                    t.printStackTrace()
                }))
        }
        messageRequestsSwitch.isChecked = userManager!!.user.settings[2].enabled_flag == 1
        messageRequestsSwitch.setOnCheckedChangeListener { view, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            this.compositeDisposable?.add(userManager!!.setNotificationProperty(3, if (isChecked) 1 else 0)
                .subscribe({

                }, { t: Throwable ->
                    t.printStackTrace()
                }))
        }
        videoChatSwitch.isChecked = userManager!!.user.settings[3].enabled_flag == 1
        videoChatSwitch.setOnCheckedChangeListener { view, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            this.compositeDisposable?.add(userManager!!.setNotificationProperty(4, if (isChecked) 1 else 0)
                .subscribe({

                }, { t: Throwable ->
                    t.printStackTrace()
                }))
        }
        // A null flag counts as off, and only a value equal to 1 turns the switch on.
        lyfLinkSwitch.isChecked = userManager!!.user.lyfLinkEnabledFlag?.equals(1) ?: false
        lyfLinkSwitch.setOnCheckedChangeListener { view, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            // This switch writes a user property with id 2, not a notification setting.
            this.compositeDisposable?.add(userManager!!.setUserProperty(2, if (isChecked) 1 else 0)
                .subscribe({

                }, { t: Throwable ->
                    t.printStackTrace()
                }))
        }

    }

}
