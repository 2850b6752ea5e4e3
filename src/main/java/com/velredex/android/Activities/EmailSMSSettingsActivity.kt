/*
 * Shows five email and SMS notification toggles, seeds each from the cached user's settings list,
 * and sends every change to the server through the user manager. onCreate inflates the layout and
 * calls bindViews, then setupData. bindViews looks up the views and makes each row tap toggle its
 * switch. setupData sets the initial states and attaches listeners that post updates. bindViews
 * must run first, because setupData reads the lateinit switch fields, and refreshData re-runs
 * setupData to pick up newer user data.
 */
package com.velredex.android.Activities

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velredex.android.DataModels.Requests.UserPropertyModel
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.di.UserComponent
import com.suke.widget.SwitchButton

class EmailSMSSettingsActivity : BaseActivity() {

    // <editor-fold desc="--Member Variables--">
    @get:JvmName("getPrivate")
    @set:JvmName("setPrivate")
    var private_ = false // For some reason private can't be used as a keyword

    lateinit var back: ImageView

    // Page Elements
    lateinit var title: TextView
    lateinit var feedbackEmails: ConstraintLayout
    lateinit var feedbackEmailsSwitch: SwitchButton
    lateinit var reminderEmails: ConstraintLayout
    lateinit var reminderEmailsSwitch: SwitchButton
    lateinit var newsEmails: ConstraintLayout
    lateinit var newsEmailsSwitch: SwitchButton
    lateinit var helpfulLyfAppTipsTools: ConstraintLayout
    lateinit var helpfulLyfAppTipsToolsSwitch: SwitchButton
    lateinit var textSMSMessages: ConstraintLayout
    lateinit var textSMSMessagesSwitch: SwitchButton

    lateinit var nextButton: Button

    // </editor-fold desc="--Member Variables--">

    // <editor-fold desc="--Lifecycle--">
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_sms_settings)

        bindViews()
        setupData()
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {}

    // </editor-fold desc="--Lifecycle--">

    fun bindViews() {
        back = findViewById(R.id.back)
        // Plays the back sound and then finishes the activity, which returns to the previous
        // screen.
        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }
        title = findViewById(R.id.title)

        feedbackEmails = findViewById(R.id.feedback_emails)
        feedbackEmailsSwitch = findViewById(R.id.feedback_emails_switch)
        reminderEmails = findViewById(R.id.reminder_emails)
        reminderEmailsSwitch = findViewById(R.id.reminder_emails_switch)
        newsEmails = findViewById(R.id.news_emails)
        newsEmailsSwitch = findViewById(R.id.news_emails_switch)
        helpfulLyfAppTipsTools = findViewById(R.id.helpful_lyf_app_tips_tools)
        helpfulLyfAppTipsToolsSwitch = findViewById(R.id.helpful_lyf_app_tips_tools_switch)
        textSMSMessages = findViewById(R.id.text_sms_messages)
        textSMSMessagesSwitch = findViewById(R.id.text_sms_messages_switch)

        // A tap anywhere on a row toggles its switch, so any resulting change is handled by that
        // switch's own checked-change listener from setupData.
        feedbackEmails.setOnClickListener { feedbackEmailsSwitch.toggle() }
        reminderEmails.setOnClickListener { reminderEmailsSwitch.toggle() }
        newsEmails.setOnClickListener { newsEmailsSwitch.toggle() }
        helpfulLyfAppTipsTools.setOnClickListener { helpfulLyfAppTipsToolsSwitch.toggle() }
        textSMSMessages.setOnClickListener { textSMSMessagesSwitch.toggle() }
    }

    /**
     * Runs the parent refresh first, then reapplies the switch states and replaces each switch's
     * listener.
     */
    override fun refreshData() {
        super.refreshData()
        setupData()
    }

    // Settings list positions are one below the notification property ids sent to the server
    private fun setupData() {
        // The switch is on only when enabled_flag equals exactly 1. The cast throws if the entry
        // at this index is not a UserPropertyModel, and the lookup fails if the list is shorter
        // than the index. On the first call the state is set before any listener is attached, so
        // seeding sends nothing to the server.
        feedbackEmailsSwitch.isChecked = (userManager!!.getUser().settings[26] as UserPropertyModel).enabled_flag == 1
        feedbackEmailsSwitch.setOnCheckedChangeListener { _, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            // For example, this switch reads settings[26] and writes property 27, sending 1 when
            // turned on and 0 when turned off. The subscription joins compositeDisposable so it is
            // cleared with the activity's other disposables. If compositeDisposable is null, the
            // safe call skips its argument and no request is made. Errors are only printed, and
            // the switch keeps whatever state the user chose.
            compositeDisposable?.add(userManager!!.setNotificationProperty(27, if(isChecked) 1 else 0)
                    .subscribe(
                            { data ->  },
                            { e -> e.printStackTrace() }
                    )
            )
        }

        // Reminder emails follow the same pattern, reading index 27 and writing property 28.
        reminderEmailsSwitch.isChecked = (userManager!!.getUser().settings[27] as UserPropertyModel).enabled_flag == 1
        reminderEmailsSwitch.setOnCheckedChangeListener { _, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            compositeDisposable?.add(userManager!!.setNotificationProperty(28, if(isChecked) 1 else 0)
                    .subscribe(
                            { data ->  },
                            { e -> e.printStackTrace() }
                    )
            )
        }

        // News emails read index 28 and write property 29.
        newsEmailsSwitch.isChecked = (userManager!!.getUser().settings[28] as UserPropertyModel).enabled_flag == 1
        newsEmailsSwitch.setOnCheckedChangeListener { _, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            compositeDisposable?.add(userManager!!.setNotificationProperty(29, if(isChecked) 1 else 0)
                    .subscribe(
                            { data ->  },
                            { e -> e.printStackTrace() }
                    )
            )
        }

        // The tips row reads index 29 and writes property 30.
        helpfulLyfAppTipsToolsSwitch.isChecked = (userManager!!.getUser().settings[29] as UserPropertyModel).enabled_flag == 1
        helpfulLyfAppTipsToolsSwitch.setOnCheckedChangeListener { _, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            compositeDisposable?.add(userManager!!.setNotificationProperty(30, if(isChecked) 1 else 0)
                    .subscribe(
                            { data ->  },
                            { e -> e.printStackTrace() }
                    )
            )
        }

        textSMSMessagesSwitch.isChecked = (userManager!!.getUser().settings[30] as UserPropertyModel).enabled_flag == 1 || false   //  TODO: Figure out something for SMS messages.
        textSMSMessagesSwitch.setOnCheckedChangeListener { _, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            // SMS messages write property 31, following the same index-to-id pairing as the email
            // switches.
            compositeDisposable?.add(userManager!!.setNotificationProperty(31, if(isChecked) 1 else 0)
                    .subscribe(
                            { data ->  },
                            { e -> e.printStackTrace() }
                    )
            )
        }
    }
}
