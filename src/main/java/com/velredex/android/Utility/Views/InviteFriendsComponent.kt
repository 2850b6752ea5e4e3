/*
 * Shows an invite button that builds a shareable deep link and hands it to the system share sheet.
 * On each tap the listener plays a share sound, describes the shared content with a
 * BranchUniversalObject, sets link parameters through LinkProperties, creates a short URL, logs a
 * Share analytics event and opens a chooser with the link as plain text. Each constructor casts
 * its context to BaseActivity before calling init.
 */
package com.velredex.android.Utility.Views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties

class InviteFriendsComponent : ConstraintLayout {
    private var controllerActivity: BaseActivity? = null

    constructor(context: Context) : super(context) {
        this.controllerActivity = context as BaseActivity
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.controllerActivity = context as BaseActivity
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.controllerActivity = context as BaseActivity
        init()
    }

    private var contentContainer : ConstraintLayout? = null
    private var button : Button? = null

    protected fun init() {
        View.inflate(context, R.layout.component_invite_friends, this)

        contentContainer = findViewById(R.id.content_container)
        button = findViewById(R.id.invite_a_friend)
        button?.setOnClickListener {
            // A fresh content object is built on every tap, so nothing from an earlier share
            // carries over.
            val buo = BranchUniversalObject()

            AudioManager.getInstance(controllerActivity).playSound(R.raw.ui_shareinvite2)
            buo.setCanonicalIdentifier("home")
            buo.setContentDescription("No matter what the struggle or celebration, real people are talking about it on Lyf.")
            buo.setContentImageUrl("https://cdn.example/images/preview-image.jpg")
            buo.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)
            buo.setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)


            // Keys starting with a dollar sign are reserved link parameters: the deep link path
            // names the in-app destination, and the og values set the title, image and description
            // of the preview shown where the link is pasted; channel and feature tag the link for
            // attribution.
            val lp = LinkProperties()
                .addControlParameter("\$deeplink_path", "lyf://home")
                .addControlParameter("\$og_image_url", "https://cdn.example/images/preview-image.jpg")
                .addControlParameter("\$og_title", "Lyf App")
                .addControlParameter("\$og_description", "No matter what the struggle or celebration, real people are talking about it on Lyf.")
                .setChannel("Android")
                .setFeature("Invite")


            // This overload returns the link directly rather than through a callback, so the
            // intent below can use it at once; the !! holds because every constructor set the
            // activity.
            val link = buo.getShortUrl(controllerActivity!!, lp)

            FirebaseAnalytics.getInstance(controllerActivity!!).logEvent("Share", null)

            // EXTRA_TEXT carries the link, and createChooser asks the user to pick the target app
            // on every share instead of using a default.
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Lyf")
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, link)
            controllerActivity?.startActivity(Intent.createChooser(sharingIntent, "Share"))

        }
    }
}
