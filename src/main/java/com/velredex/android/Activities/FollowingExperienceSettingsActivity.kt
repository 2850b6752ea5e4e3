/*
 * Shows a settings screen of eight notification toggles. Each toggle mirrors one entry of the
 * current user's settings list, and flipping it sends the new value through
 * userManager.setNotificationProperty. onCreate inflates the layout, bindViews looks up every view
 * and makes each row toggle its switch, and setupData then loads the checked states and attaches
 * the change listeners. refreshData reruns setupData so the switches follow the latest user
 * object. Requests are tracked in compositeDisposable; successful results are ignored and failures
 * are only printed.
 */
package com.velredex.android.Activities

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.di.UserComponent
import com.suke.widget.SwitchButton

import io.reactivex.functions.Consumer

class FollowingExperienceSettingsActivity : BaseActivity() {

    var `private` = false

    lateinit var back: ImageView
    /**
     * Activity already has getTitle() returning CharSequence, and a Kotlin property named title
     * would generate a getTitle() returning TextView that clashes with it, so the JVM getter is
     * renamed to getTitle_2.
     */
    @get:JvmName("getTitle_2")
    lateinit var title: TextView
    /**
     * Views come in pairs: a ConstraintLayout for the whole row and the SwitchButton inside it.
     * Each is assigned in bindViews, and reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var commentsForMyPosts: ConstraintLayout
    lateinit var commentsForMyPostsSwitch: SwitchButton
    lateinit var tagsMeInAPost: ConstraintLayout
    lateinit var tagsMeInAPostSwitch: SwitchButton
    lateinit var tagsMeInAComment: ConstraintLayout
    lateinit var tagsMeInACommentSwitch: SwitchButton
    lateinit var supportsForMyPosts: ConstraintLayout
    lateinit var supportsForMyPostsSwitch: SwitchButton
    lateinit var supportsForMyComments: ConstraintLayout
    lateinit var supportsForMyCommentsSwitch: SwitchButton

    lateinit var commentsOnPostIHaveCommentedOn: ConstraintLayout
    lateinit var commentsOnPostIHaveCommentedOnSwitch: SwitchButton

    lateinit var completionOfFollowedExperiences: ConstraintLayout
    lateinit var completionOfFollowedExperiencesSwitch: SwitchButton

    lateinit var reactivationOfFollowedExperiences: ConstraintLayout
    lateinit var reactivationOfFollowedExperiencesSwitch: SwitchButton

    lateinit var nextButton: Button

    /**
     * bindViews must run before setupData, because setupData dereferences the lateinit switch
     * fields that bindViews assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_following_experience_settings)

        bindViews()
        setupData()
    }

    fun bindViews() {
        back = findViewById(R.id.back)
        // The sound is skipped when AudioManager.getInstance returns null, but finish() still
        // runs, so back navigation never depends on audio.
        back.setOnClickListener {
            val audioManager = AudioManager.getInstance(this@FollowingExperienceSettingsActivity)
            audioManager?.playSound(R.raw.ui_back)
            finish()
        }
        title = findViewById(R.id.title)
        commentsForMyPosts = findViewById(R.id.comments_for_my_posts)
        commentsForMyPostsSwitch = findViewById(R.id.comments_for_my_posts_switch)
        tagsMeInAPost = findViewById(R.id.tags_me_in_a_post)
        tagsMeInAPostSwitch = findViewById(R.id.tags_me_in_a_post_switch)
        tagsMeInAComment = findViewById(R.id.tags_me_in_a_comment)
        tagsMeInACommentSwitch = findViewById(R.id.tags_me_in_a_comment_switch)
        supportsForMyPosts = findViewById(R.id.support_for_my_posts)
        supportsForMyPostsSwitch = findViewById(R.id.support_for_my_posts_switch)
        supportsForMyComments = findViewById(R.id.support_for_my_comments)
        supportsForMyCommentsSwitch = findViewById(R.id.support_for_my_comments_switch)

        commentsOnPostIHaveCommentedOn = findViewById(R.id.comments_on_post_i_have_commented_on)
        commentsOnPostIHaveCommentedOnSwitch = findViewById(R.id.comments_on_post_i_have_commented_on_switch)

        completionOfFollowedExperiences = findViewById(R.id.completion_of_followed_experiences)
        completionOfFollowedExperiencesSwitch = findViewById(R.id.completion_of_followed_experiences_switch)

        reactivationOfFollowedExperiences = findViewById(R.id.reactivation_of_followed_experiences)
        reactivationOfFollowedExperiencesSwitch = findViewById(R.id.reactivation_of_followed_experiences_switch)

        // Row clicks call toggle() on the paired switch, so tapping anywhere on the row works like
        // tapping the switch itself.
        commentsForMyPosts.setOnClickListener {
            commentsForMyPostsSwitch.toggle()
        }

        tagsMeInAPost.setOnClickListener {
            tagsMeInAPostSwitch.toggle()
        }

        tagsMeInAComment.setOnClickListener {
            tagsMeInACommentSwitch.toggle()
        }

        supportsForMyPosts.setOnClickListener {
            supportsForMyPostsSwitch.toggle()
        }

        supportsForMyComments.setOnClickListener {
            supportsForMyCommentsSwitch.toggle()
        }

        commentsOnPostIHaveCommentedOn.setOnClickListener {
            commentsOnPostIHaveCommentedOnSwitch.toggle()
        }

        completionOfFollowedExperiences.setOnClickListener {
            completionOfFollowedExperiencesSwitch.toggle()
        }

        reactivationOfFollowedExperiences.setOnClickListener {
            reactivationOfFollowedExperiencesSwitch.toggle()
        }


    }

    /**
     * setupData runs again here, so each switch's checked state is reassigned from the current
     * user.settings and its listener is set again.
     */
    override fun refreshData() {
        super.refreshData()
        setupData()
    }

    // Each setting is read at index n of the user's settings and written back as notification property n + 1.
    private fun setupData() {
        // On the first call no listener is attached yet when isChecked is assigned, so loading the
        // value sends no request. Only an enabled_flag of exactly 1 checks the switch: a value of
        // 0 or 2 leaves it unchecked. userManager!! throws if userManager is null.
        commentsForMyPostsSwitch.isChecked =
            userManager!!.user.settings[18].enabled_flag == 1

        // Turning the switch on sends property 19 with value 1, and turning it off sends 0. If
        // compositeDisposable is null, the safe call skips evaluating its argument, so
        // setNotificationProperty is never called and nothing is sent. A failed request only
        // prints the stack trace: this code neither reverts the switch nor updates user.settings.
        commentsForMyPostsSwitch.setOnCheckedChangeListener { button, isChecked ->
            val audioManager = AudioManager.getInstance(this@FollowingExperienceSettingsActivity)
            audioManager?.playSound(R.raw.ui_togglenotification)

            compositeDisposable?.add(
                userManager!!.setNotificationProperty(19, if (isChecked) 1 else 0)
                    .subscribe(Consumer { data ->


                    }, Consumer { e ->
                        e.printStackTrace()
                    })
            )
        }

        // Read from index 19 and written as property 20, following the same load-then-listen
        // pattern as the switch above.
        tagsMeInAPostSwitch.isChecked =
            userManager!!.user.settings[19].enabled_flag == 1

        tagsMeInAPostSwitch.setOnCheckedChangeListener { button, isChecked ->
            val audioManager = AudioManager.getInstance(this@FollowingExperienceSettingsActivity)
            audioManager?.playSound(R.raw.ui_togglenotification)

            compositeDisposable?.add(
                userManager!!.setNotificationProperty(20, if (isChecked) 1 else 0)
                    .subscribe(Consumer { data ->


                    }, Consumer { e ->
                        e.printStackTrace()
                    })
            )
        }

        // Index 20 maps to property 21; the listener has the same sound, request and error
        // handling as the others.
        tagsMeInACommentSwitch.isChecked =
            userManager!!.user.settings[20].enabled_flag == 1

        tagsMeInACommentSwitch.setOnCheckedChangeListener { button, isChecked ->
            val audioManager = AudioManager.getInstance(this@FollowingExperienceSettingsActivity)
            audioManager?.playSound(R.raw.ui_togglenotification)

            compositeDisposable?.add(
                userManager!!.setNotificationProperty(21, if (isChecked) 1 else 0)
                    .subscribe(Consumer { data ->


                    }, Consumer { e ->
                        e.printStackTrace()
                    })
            )
        }

        // Index 21 maps to property 22. The settings list is indexed directly, so every read
        // assumes the list is long enough.
        supportsForMyPostsSwitch.isChecked =
            userManager!!.user.settings[21].enabled_flag == 1

        supportsForMyPostsSwitch.setOnCheckedChangeListener { button, isChecked ->
            val audioManager = AudioManager.getInstance(this@FollowingExperienceSettingsActivity)
            audioManager?.playSound(R.raw.ui_togglenotification)

            compositeDisposable?.add(
                userManager!!.setNotificationProperty(22, if (isChecked) 1 else 0)
                    .subscribe(Consumer { data ->


                    }, Consumer { e ->
                        e.printStackTrace()
                    })
            )
        }

        // Index 22 maps to property 23.
        supportsForMyCommentsSwitch.isChecked =
            userManager!!.user.settings[22].enabled_flag == 1

        supportsForMyCommentsSwitch.setOnCheckedChangeListener { button, isChecked ->
            val audioManager = AudioManager.getInstance(this@FollowingExperienceSettingsActivity)
            audioManager?.playSound(R.raw.ui_togglenotification)

            compositeDisposable?.add(
                userManager!!.setNotificationProperty(23, if (isChecked) 1 else 0)
                    .subscribe(Consumer { data ->


                    }, Consumer { e ->
                        e.printStackTrace()
                    })
            )
        }

        // Index 23 maps to property 24.
        commentsOnPostIHaveCommentedOnSwitch.isChecked =
            userManager!!.user.settings[23].enabled_flag == 1

        commentsOnPostIHaveCommentedOnSwitch.setOnCheckedChangeListener { button, isChecked ->
            val audioManager = AudioManager.getInstance(this@FollowingExperienceSettingsActivity)
            audioManager?.playSound(R.raw.ui_togglenotification)

            compositeDisposable?.add(
                userManager!!.setNotificationProperty(24, if (isChecked) 1 else 0)
                    .subscribe(Consumer { data ->


                    }, Consumer { e ->
                        e.printStackTrace()
                    })
            )
        }

        // Index 24 maps to property 25.
        completionOfFollowedExperiencesSwitch.isChecked =
            userManager!!.user.settings[24].enabled_flag == 1

        completionOfFollowedExperiencesSwitch.setOnCheckedChangeListener { button, isChecked ->
            val audioManager = AudioManager.getInstance(this@FollowingExperienceSettingsActivity)
            audioManager?.playSound(R.raw.ui_togglenotification)

            compositeDisposable?.add(
                userManager!!.setNotificationProperty(25, if (isChecked) 1 else 0)
                    .subscribe(Consumer { data ->


                    }, Consumer { e ->
                        e.printStackTrace()
                    })
            )
        }

        // Index 25 is the highest index read, so user.settings must hold at least 26 entries. A
        // shorter list throws IndexOutOfBoundsException here or earlier, which stops setupData
        // partway through. This switch writes property 26.
        reactivationOfFollowedExperiencesSwitch.isChecked =
            userManager!!.user.settings[25].enabled_flag == 1

        reactivationOfFollowedExperiencesSwitch.setOnCheckedChangeListener { button, isChecked ->
            val audioManager = AudioManager.getInstance(this@FollowingExperienceSettingsActivity)
            audioManager?.playSound(R.raw.ui_togglenotification)

            compositeDisposable?.add(
                userManager!!.setNotificationProperty(26, if (isChecked) 1 else 0)
                    .subscribe(Consumer { data ->


                    }, Consumer { e ->
                        e.printStackTrace()
                    })
            )
        }


    }

    /**
     * Nothing is taken from the user component here; userManager and compositeDisposable, used
     * throughout setupData, are defined outside this class.
     */
    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }

}
