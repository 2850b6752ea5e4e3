/*
 * Shows the app's side menu. On creation it inflates the layout, then wires each row to another
 * screen, an external store page, the share sheet or logout. It also fills the version, session
 * balance and subscription labels from the user held by userManager. bindViews reads that user
 * only once, so the labels show the account as it was when the activity was created. Sharing
 * builds a deep link, logs an analytics event and hands the link to the system chooser, while the
 * back arrow and the back key both leave with the same exit animation.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.di.UserComponent

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties

/**
 * Every lateinit view field here is assigned in bindViews, so none of them may be read before
 * onCreate has run it.
 */
class HamburgerActivity : BaseActivity() {

    lateinit var actionLogOut: ConstraintLayout
    lateinit var actionLyfLink: ConstraintLayout
    lateinit var actionLyfSupport: ConstraintLayout
    lateinit var socialInviteFriends: ConstraintLayout
    lateinit var actionRateUs: ConstraintLayout
    lateinit var actionContactUs: ConstraintLayout
    lateinit var actionNotifcationSettings: ConstraintLayout
    lateinit var actionAccountSettings: ConstraintLayout
    lateinit var actionLegal: TextView
    lateinit var back: ImageView
    lateinit var versionName: TextView
    lateinit var settingLyfCredit: ConstraintLayout
    lateinit var settingLyfSubscription: ConstraintLayout
    lateinit var creditBalance: TextView
    lateinit var creditCount: TextView
    lateinit var subscriptionStatus: TextView
    lateinit var helpCenterButton: ConstraintLayout

    /**
     * Left empty because this screen takes no user-scoped dependencies and reads user data through
     * userManager instead.
     */
    override fun onUserComponentSetup(userComponent: UserComponent?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before bindViews, because every findViewById there looks up ids
        // inside this layout.
        setContentView(R.layout.activity_hamburger)
        bindViews()
    }

    /**
     * Plays a sound, builds a link to the home screen with a preview title, description and image,
     * records a "Share" event with no parameters, and offers the link as plain text through the
     * chooser.
     */
    fun shareSocial() {

        val buo = BranchUniversalObject()
        AudioManager.getInstance(this)!!.playSound(R.raw.ui_shareinvite2)
        buo.canonicalIdentifier = "home"
        val linkProperties = LinkProperties()
        buo.contentDescription = "No matter what the struggle or celebration, real people are talking about it on Lyf."
        buo.contentImageUrl="https://media.example/wp-content/uploads/2020/12/preview-image-Compressed.jpg"
        // PRIVATE on both modes keeps this content out of public and on-device search indexes.
        buo.contentIndexingMode = BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE
        buo.localIndexMode = BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE

        // The dollar sign is escaped so Kotlin passes the literal key "$deeplink_path" instead of
        // interpolating a variable; the og keys below set the preview shown where the link is
        // pasted.
        linkProperties.addControlParameter("\$deeplink_path", "lyf://home")
        linkProperties.addControlParameter("\$og_image_url", "https://media.example/wp-content/uploads/2020/12/preview-image-Compressed.jpg")
        linkProperties.addControlParameter("\$og_title", "Lyf App")
        linkProperties.addControlParameter("\$og_description", "No matter what the struggle or celebration, real people are talking about it on Lyf.")
        // Channel and feature tag the generated link so that its opens can be attributed to
        // Android invites.
        linkProperties.channel = "Android"
        linkProperties.feature = "Invite"

        val shortUrl = buo.getShortUrl(this, linkProperties)

        val firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        firebaseAnalytics.logEvent("Share", null)

        val i = Intent(Intent.ACTION_SEND)
        i.putExtra(Intent.EXTRA_SUBJECT, "Lyf")
        i.type = "text/plain"
        i.putExtra(Intent.EXTRA_TEXT, shortUrl)
        // Wrapping the intent in createChooser shows the picker every time instead of reusing a
        // default share target.
        startActivity(Intent.createChooser(i, "Share"))
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        // The transition is overridden after the default back handling so this exit matches the
        // back arrow's animation.
        super.onBackPressed()
        overridePendingTransition(R.anim.do_nothing, R.anim.center_to_left)
    }

    fun bindViews() {
        creditCount = findViewById(R.id.credit_count)
        back = findViewById(R.id.back)
        back.setOnClickListener {
            // The back arrow plays the back sound, closes the menu and replaces the default exit
            // animation.
            AudioManager.getInstance(this@HamburgerActivity)?.playSound(R.raw.ui_back)
            finish()
            overridePendingTransition(R.anim.do_nothing, R.anim.center_to_left)
        }
        versionName = findViewById(R.id.version_name)
        // The label shows a fixed version string rather than one read from the installed package.
        val name = String.format("Version %s", "14.0.66")
        versionName.text = name
        settingLyfCredit = findViewById(R.id.setting_lyf_credit)
        settingLyfCredit.setOnClickListener {
            val intent = Intent(this@HamburgerActivity, CreditBalanceActivity::class.java)
            startActivity(intent)
        }
        settingLyfSubscription = findViewById(R.id.settings_lyf_subscription)
        settingLyfSubscription.setOnClickListener {
            // Active subscribers are sent to the Play Store subscription page for their own sku
            // and this app's package, e.g.
            // "...subscriptions?sku=<google_identifier>&package=com.velredex.android". Everyone else
            // gets the purchase dialog.
            if (userManager!!.user.subscription.active_flag == 1) {
                val urlTemplate = "https://play.google.com/store/account/subscriptions?sku=%s&package=" + packageName
                val link = String.format(urlTemplate, userManager!!.user.subscription.google_identifier)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                startActivity(intent)
            } else {
                showNewPurchaseDialog()
            }
        }
        creditBalance = findViewById(R.id.lyf_credit_balance)
        // A sessionCount of -1 means unlimited, and every other value, null included, takes the
        // first branch. A count of 1234 is formatted with grouping as "1,234 Sessions" in a locale
        // that uses commas.
        if (userManager!!.user.sessionCount == null || userManager!!.user.sessionCount != -1) {
            val finalBalance = String.format("%,d Sessions", userManager!!.user.sessionCount)
            creditBalance.text = finalBalance
        } else {
            val finalBalance = String.format("Unlimited Sessions")
            creditBalance.text = finalBalance
        }
        subscriptionStatus = findViewById(R.id.lyf_subscription_value)
        // An inactive subscription shows Free, and an active one shows Premium when its identifier
        // contains "pro", otherwise Simple. The check is case-sensitive, so an identifier
        // containing only "PRO" gives Simple.
        if (userManager!!.user.subscription.active_flag == 1) {
            if (userManager!!.user.subscription.google_identifier.contains("pro")) {
                subscriptionStatus.text = "Premium"
            } else {
                subscriptionStatus.text = "Simple"
            }
        } else {
            subscriptionStatus.text = "Free"
        }
        socialInviteFriends = findViewById(R.id.social_invite_friends)
        socialInviteFriends.setOnClickListener { shareSocial() }
        actionLogOut = findViewById(R.id.logout)
        // The logout sound plays before control passes to the inherited logOut with false.
        actionLogOut.setOnClickListener {
            AudioManager.getInstance(this@HamburgerActivity)?.playSound(R.raw.ui_logout)
            logOut(false)
        }
        actionLyfLink = findViewById(R.id.shortcut_lyf_link)
        // This row and the next both open ChatThreadActivity, and the boolean extra, LYF_LINK here
        // or LYF_SUPPORT there, is the only thing that tells the two launches apart.
        actionLyfLink.setOnClickListener {
            val intent = Intent(this@HamburgerActivity, ChatThreadActivity::class.java)
            intent.putExtra("LYF_LINK", true)
            startActivity(intent)
        }
        actionLyfSupport = findViewById(R.id.shortcut_lyf_support)
        actionLyfSupport.setOnClickListener {
            val intent = Intent(this@HamburgerActivity, ChatThreadActivity::class.java)
            intent.putExtra("LYF_SUPPORT", true)
            startActivity(intent)
        }
        actionRateUs = findViewById(R.id.social_rate_us)
        actionRateUs.setOnClickListener {
            // The package id is written out here, whereas the subscription link uses packageName.
            // The market: scheme is handled by the installed store app.
            val appPackageName = "com.velredex.android"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        }
        actionContactUs = findViewById(R.id.contact_us)
        actionContactUs.setOnClickListener {
            val intent = Intent(this@HamburgerActivity, ContactUsActivity::class.java)
            startActivity(intent)
        }
        actionNotifcationSettings = findViewById(R.id.setting_notifications)
        actionNotifcationSettings.setOnClickListener {
            val intent = Intent(this@HamburgerActivity, NotificationsSettingsActivity::class.java)
            startActivity(intent)
        }
        actionLegal = findViewById(R.id.legal)
        actionLegal.setOnClickListener {
            val intent = Intent(this@HamburgerActivity, LegalDocumentsActivity::class.java)
            startActivity(intent)
        }
        actionAccountSettings = findViewById(R.id.setting_my_account)
        actionAccountSettings.setOnClickListener {
            val intent = Intent(this@HamburgerActivity, CondensedEditProfileActivity::class.java)
            startActivity(intent)
        }
        helpCenterButton = findViewById(R.id.help_center)
        helpCenterButton.setOnClickListener {
            val intent = Intent(this@HamburgerActivity, HelpActivity::class.java)
            startActivity(intent)
        }
    }
}
