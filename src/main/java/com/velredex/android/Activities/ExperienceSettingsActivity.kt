/*
 * Shows five notification switches for either private or public anonymous experiences, picked by
 * the "PRIVATE" intent extra. onCreate reads that flag, binds the views and then calls setupData.
 * setupData sets each switch from the user's settings list and attaches listeners that send each
 * change to userManager. refreshData runs setupData again, so the switches follow the latest
 * settings.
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

class ExperienceSettingsActivity : BaseActivity() {


    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var nextButton: Button
    lateinit var newFollowers: ConstraintLayout
    lateinit var newFollowersSwitch: SwitchButton
    lateinit var postByOthers: ConstraintLayout
    lateinit var postByOthersSwitch: SwitchButton
    lateinit var commentsByOthers: ConstraintLayout
    lateinit var commentsByOthersSwitch: SwitchButton
    lateinit var supportForComments: ConstraintLayout
    lateinit var supportForCommentsSwitch: SwitchButton
    lateinit var supportForPosts: ConstraintLayout
    lateinit var supportForPostsSwitch: SwitchButton


    /**
     * Renames the JVM getter to getPrivate, so Java callers see getPrivate() rather than
     * isPrivate().
     */
    @get:JvmName("getPrivate")
    var isPrivate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_experience_settings)

        // A missing extra gives false, so the screen falls back to public anonymous mode.
        isPrivate = intent.getBooleanExtra("PRIVATE", false)

        // Must run before setupData, which reads and writes these lateinit switches; touching them
        // unset throws UninitializedPropertyAccessException.
        bindViews()
        setupData()
        if (isPrivate) {
            title.text = getString(R.string.my_private_experiences)
        } else {
            title.text = getString(R.string.my_public_anonymous_experiences)
        }
    }

    fun bindViews() {
        back = findViewById(R.id.back)

        back.setOnClickListener {
            // getInstance may return null, in which case the sound is skipped but the screen still
            // closes.
            val audioManager =  AudioManager.getInstance(this)
            audioManager?.playSound(R.raw.ui_back)
            finish()
        }

        title = findViewById(R.id.title)

        newFollowers = findViewById(R.id.new_followers)
        newFollowersSwitch = findViewById(R.id.new_followers_switch)
        postByOthers = findViewById(R.id.posts_by_others)
        postByOthersSwitch = findViewById(R.id.posts_by_others_switch)
        commentsByOthers = findViewById(R.id.comments_by_others)
        commentsByOthersSwitch = findViewById(R.id.comments_by_others_switch)
        supportForComments = findViewById(R.id.support_for_my_comments)
        supportForCommentsSwitch = findViewById(R.id.support_for_my_comments_switch)
        supportForPosts = findViewById(R.id.support_for_my_posts)
        supportForPostsSwitch = findViewById(R.id.support_for_my_posts_switch)

        // Tapping anywhere on a row toggles its switch, which fires the same checked-change
        // listener that setupData attached, so row taps and switch taps both send the update.
        newFollowers.setOnClickListener {
            newFollowersSwitch.toggle()
        }
        postByOthers.setOnClickListener {
            postByOthersSwitch.toggle()
        }
        commentsByOthers.setOnClickListener {
            commentsByOthersSwitch.toggle()
        }
        supportForComments.setOnClickListener {
            supportForCommentsSwitch.toggle()
        }
        supportForPosts.setOnClickListener {
            supportForPostsSwitch.toggle()
        }
    }

    /**
     * Runs the base refresh first, then puts the current settings back on the switches and
     * replaces their listeners.
     */
    override fun refreshData() {
        super.refreshData()
        setupData()
    }

    // Private experience settings sit 5 entries after the public ones; the
    // notification property id is one above the settings list index.
    private fun setupData() {
        // Example: private mode gives offset 5, so the new-followers switch reads settings[13] and
        // sends property 14; public mode reads settings[8] and sends property 9.
        val startingOffset = if (isPrivate)
            5
        else
            0


        // The list entry is cast to UserPropertyModel; only enabled_flag 1 counts as on. The
        // highest index read is 12 + 5 = 17, so private mode needs at least 18 settings entries.
        newFollowersSwitch.isChecked = (userManager!!.user.settings[8 + startingOffset] as UserPropertyModel).enabled_flag == 1
        newFollowersSwitch.setOnCheckedChangeListener { _, checked ->
            val audioManager =  AudioManager.getInstance(this)
            audioManager?.playSound(R.raw.ui_togglenotification)
            // The result is ignored and errors are only printed, so the switch keeps its new state
            // however the request ends. The subscription is held in compositeDisposable.
            compositeDisposable?.add(userManager!!.setNotificationProperty(9 + startingOffset, if (checked) 1 else 0)
                .subscribe({
                }, {
                    it.printStackTrace()
                }))
        }

        // Same pattern: public reads settings[9] and sends property 10, private reads settings[14]
        // and sends property 15.
        postByOthersSwitch.isChecked = (userManager!!.user.settings[9 + startingOffset] as UserPropertyModel).enabled_flag == 1
        postByOthersSwitch.setOnCheckedChangeListener { _, checked ->
            val audioManager =  AudioManager.getInstance(this)
            audioManager?.playSound(R.raw.ui_togglenotification)
            compositeDisposable?.add(userManager!!.setNotificationProperty(10 + startingOffset, if (checked) 1 else 0)
                .subscribe({
                }, {
                    it.printStackTrace()
                }))
        }

        // Public reads settings[10] and sends property 11; private reads settings[15] and sends
        // property 16.
        commentsByOthersSwitch.isChecked = (userManager!!.user.settings[10 + startingOffset] as UserPropertyModel).enabled_flag == 1
        commentsByOthersSwitch.setOnCheckedChangeListener { _, checked ->
            val audioManager =  AudioManager.getInstance(this)
            audioManager?.playSound(R.raw.ui_togglenotification)
            compositeDisposable?.add(userManager!!.setNotificationProperty(11 + startingOffset, if (checked) 1 else 0)
                .subscribe({
                }, {
                    it.printStackTrace()
                }))
        }

        // Public reads settings[11] and sends property 12; private reads settings[16] and sends
        // property 17.
        supportForCommentsSwitch.isChecked = (userManager!!.user.settings[11 + startingOffset] as UserPropertyModel).enabled_flag == 1
        supportForCommentsSwitch.setOnCheckedChangeListener { _, checked ->
            val audioManager =  AudioManager.getInstance(this)
            audioManager?.playSound(R.raw.ui_togglenotification)
            compositeDisposable?.add(userManager!!.setNotificationProperty(12 + startingOffset, if (checked) 1 else 0)
                .subscribe({
                }, {
                    it.printStackTrace()
                }))
        }

        // Last pair and highest indices: public reads settings[12] and sends 13, private reads
        // settings[17] and sends 18.
        supportForPostsSwitch.isChecked = (userManager!!.user.settings[12 + startingOffset] as UserPropertyModel).enabled_flag == 1
        supportForPostsSwitch.setOnCheckedChangeListener { _, checked ->
            val audioManager =  AudioManager.getInstance(this)
            audioManager?.playSound(R.raw.ui_togglenotification)
            compositeDisposable?.add(userManager!!.setNotificationProperty(13 + startingOffset, if (checked) 1 else 0)
                .subscribe({
                }, {
                    it.printStackTrace()
                }))
        }
    }

    /**
     * Left empty; this screen pulls nothing from the user component and reaches user data through
     * userManager.
     */
    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }

}
