/*
 * Shows the notification settings screen: a master switch that mirrors the first entry of the
 * user's settings list, plus rows that each open a more specific settings screen. onCreate
 * inflates the layout, binds every view and wires the click handlers, then setupData reads the
 * current user and attaches the switch listener. Flipping the switch plays a sound and sends the
 * new value through userManager. On success, refreshData runs setupData again, so the switch shows
 * the re-read user state.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velredex.android.DataModels.Responses.MessageResponse
import com.velredex.android.DataModels.User
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.di.UserComponent
import com.suke.widget.SwitchButton

import io.reactivex.functions.Consumer

class NotificationsSettingsActivity : BaseActivity() {

    /**
     * Tapping this image plays the back sound when one is available and then closes the screen.
     */
    lateinit var back: ImageView
    lateinit var nextButton: Button

    /**
     * Switch whose checked state is taken from settings[0].enabled_flag; its row, pauseAllButton,
     * toggles it too.
     */
    lateinit var pauseAllNotifications: SwitchButton
    lateinit var pauseAllButton: ConstraintLayout
    lateinit var chatSettingsButton: ConstraintLayout
    lateinit var invitationsButton: ConstraintLayout
    lateinit var myPublicAnonymousButton: ConstraintLayout
    lateinit var myPrivateButton: ConstraintLayout
    lateinit var experiencesIFollowButton: ConstraintLayout
    lateinit var smsAndEmail: ConstraintLayout

    /**
     * bindViews has to run before setupData, because setupData touches the lateinit switch and
     * would throw UninitializedPropertyAccessException if it were still unassigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification_settings)
        bindViews()
        setupData()
    }

    /**
     * Left empty: this screen takes nothing from the user component and reads the user through
     * userManager instead.
     */
    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }

    fun bindViews() {
        back = findViewById(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // getInstance may return null; the sound is then skipped, but finish still runs.
                val audioManager: AudioManager? =
                    AudioManager.getInstance(this@NotificationsSettingsActivity)

                if (audioManager != null) {
                    audioManager.playSound(R.raw.ui_back)
                }
                finish()
            }

        })

        pauseAllNotifications = findViewById(R.id.pause_all_notifications)
        pauseAllButton = findViewById(R.id.pause_all)
        chatSettingsButton = findViewById(R.id.chat_settings)
        invitationsButton = findViewById(R.id.invitations_and_friends)
        myPublicAnonymousButton = findViewById(R.id.my_public_anonymous_experiences)
        myPrivateButton = findViewById(R.id.my_private_experiences)
        experiencesIFollowButton = findViewById(R.id.experiences_i_follow)
        smsAndEmail = findViewById(R.id.sms_and_email)

        // The whole row works as a larger tap target for the switch.
        pauseAllButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pauseAllNotifications.toggle()
            }
        })

        chatSettingsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent: Intent = Intent(this@NotificationsSettingsActivity, ChatSettingsActivity::class.java)
                startActivity(intent)
            }

        })

        invitationsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent: Intent = Intent(this@NotificationsSettingsActivity, InvitationsFriendsSettingsActivity::class.java)
                startActivity(intent)
            }

        })

        // Both experience rows open the same screen; the PRIVATE extra chooses the set, false here
        // for public and anonymous experiences.
        myPublicAnonymousButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent: Intent = Intent(this@NotificationsSettingsActivity, ExperienceSettingsActivity::class.java)
                intent.putExtra("PRIVATE", false)
                startActivity(intent)
            }

        })

        myPrivateButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent: Intent = Intent(this@NotificationsSettingsActivity, ExperienceSettingsActivity::class.java)
                // true selects private experiences.
                intent.putExtra("PRIVATE", true)
                startActivity(intent)
            }

        })

        experiencesIFollowButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent: Intent = Intent(this@NotificationsSettingsActivity, FollowingExperienceSettingsActivity::class.java)
                startActivity(intent)
            }

        })

        smsAndEmail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent: Intent = Intent(this@NotificationsSettingsActivity, EmailSMSSettingsActivity::class.java)
                startActivity(intent)
            }

        })

    }

    /**
     * Called from the success callback below, so the switch is set again from the re-read user.
     */
    override fun refreshData() {
        super.refreshData()

        setupData()
    }

    /**
     * Needs a non-null userManager and a non-empty settings list, since get(0) throws on an empty
     * list. Only an enabled_flag of 1 checks the switch; 0 or any other value leaves it unchecked.
     */
    private fun setupData() {
        var user: User = userManager!!.user
        pauseAllNotifications.isChecked = user.settings.get(0).enabled_flag == 1
        Log.e("INFO", "USER SETTING 0 ENABLED? " + userManager!!.user.settings.get(0).enabled_flag)
        // The listener is attached after the checked state has been assigned in this call.
        pauseAllNotifications.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
                val audioManager: AudioManager? =
                    AudioManager.getInstance(this@NotificationsSettingsActivity)

                if (audioManager != null) {
                    audioManager.playSound(R.raw.ui_togglenotification)
                }

                // Switching on sends setNotificationProperty(1, 1) and switching off sends (1, 0).
                // If compositeDisposable is null, the safe call also skips evaluating the
                // argument, so no request is made at all.
                compositeDisposable?.add(
                    userManager!!.setNotificationProperty(1, if (isChecked) 1 else 0).subscribe(
                        object : Consumer<MessageResponse> {
                            override fun accept(data: MessageResponse) {
                                refreshData()
                            }

                        },
                        object : Consumer<Throwable> {
                            // On failure the stack trace is printed, and the switch stays in the
                            // position the user chose.
                            override fun accept(t: Throwable) {
                                t.printStackTrace()
                            }

                        })
                )
            }

        })
    }
}
