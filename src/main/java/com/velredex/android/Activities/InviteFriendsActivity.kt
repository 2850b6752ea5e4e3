/*
 * Builds a Branch short link to the app's home screen when the screen opens and shows it in a text
 * view. It offers three ways to send the link: a system share chooser, a prefilled SMS, or a copy
 * to the clipboard confirmed by a short vibration. Link metadata is set twice, once on the
 * BranchUniversalObject and once as Open Graph control parameters on LinkProperties. Both share
 * paths log the same analytics event before starting their intent.
 */
package com.velredex.android.Activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.di.UserComponent
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties
import java.util.UUID

class InviteFriendsActivity : BaseActivity() {

    lateinit var textButton : LinearLayout
    lateinit var shareButton: LinearLayout
    lateinit var buo: BranchUniversalObject
    /**
     * Assigned in onCreate before bindViews, so the text view and every click handler read the
     * same link.
     */
    lateinit var link: String
    lateinit var back : ImageView
    lateinit var copyLink : ConstraintLayout
    lateinit var fakeInviteText : TextView
    lateinit var brandGraphic : ImageView
    var messageId : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friends)
        messageId = UUID.randomUUID().toString()
        buo = BranchUniversalObject()
        AudioManager.getInstance(this).playSound(R.raw.ui_shareinvite2)
        buo.canonicalIdentifier = "home"
        buo.contentDescription = "No matter what the struggle or celebration, real people are talking about it on Vela."
        buo.contentImageUrl = "https://share.example/wp-content/uploads/2020/12/preview-image-Compressed.jpg"
        // Marks the object private for both public and local content indexing.
        buo.contentIndexingMode = BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE;
        buo.localIndexMode = BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE;

        val lp: LinkProperties = LinkProperties();
        // The dollar sign is escaped so Kotlin does not read these Branch control-parameter keys
        // as string templates.
        lp.addControlParameter("\$deeplink_path", "vela://home");
        lp.addControlParameter("\$og_image_url", "https://share.example/wp-content/uploads/2020/12/preview-image-Compressed.jpg")
        lp.addControlParameter("\$og_title", "Vela App")
        lp.addControlParameter("\$og_description", "No matter what the struggle or celebration, real people are talking about it on Vela.")
        lp.channel = "Android"
        lp.feature = "Invite";
        // The synchronous getShortUrl returns the link string directly, so the link is ready
        // before the views are bound.
        link = buo.getShortUrl(this, lp)
        bindViews()
        // Must come after bindViews, because fakeInviteText is a lateinit that is only assigned
        // there.
        fakeInviteText.text = link
    }

    fun bindViews(){
        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }
        shareButton = findViewById(R.id.share_button)
        textButton = findViewById(R.id.text_button)
        brandGraphic = findViewById(R.id.brand_graphic)
        // The share button and the brand graphic both open the same chooser.
        shareButton.setOnClickListener {shareSocial() }
        brandGraphic.setOnClickListener { shareSocial() }
        textButton.setOnClickListener { shareContacts() }
        copyLink = findViewById(R.id.copy_invite)
        fakeInviteText = findViewById(R.id.fake_invite)
        copyLink.setOnClickListener{
            val myClipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val myClip: ClipData = ClipData.newPlainText("Vela Invite",link)
            myClipboard.setPrimaryClip(myClip)
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // VibrationEffect exists only from API 26. Older versions use the plain millisecond
            // overload, and both paths vibrate for 300 ms. An amplitude of -1 is
            // VibrationEffect.DEFAULT_AMPLITUDE.
            if(Build.VERSION.SDK_INT >= 26){
                vibrator.vibrate(VibrationEffect.createOneShot(300, -1))
            }else{
                vibrator.vibrate(300)
            }
        }

    }

    fun shareSocial(){
        val firebaseAnalytics: FirebaseAnalytics? = FirebaseAnalytics.getInstance(this.applicationContext)
        firebaseAnalytics?.logEvent("Share", null)
        val i = Intent(android.content.Intent.ACTION_SEND)
        i.putExtra(Intent.EXTRA_SUBJECT, "Vela")
        i.type = "text/plain"
        i.putExtra(android.content.Intent.EXTRA_TEXT, link)
        // Wrapping the intent in a chooser shows the app picker every time instead of using a
        // saved default.
        startActivity(Intent.createChooser(i, "Share"))

    }

    fun shareContacts(){
        val firebaseAnalytics: FirebaseAnalytics? = FirebaseAnalytics.getInstance(this.applicationContext)
        firebaseAnalytics?.logEvent("Share", null)
        val smsIntent = Intent(Intent.ACTION_VIEW)
        // The bare sms: URI leaves the recipient blank, and sms_body prefills the message with the
        // link.
        smsIntent.data = Uri.parse("sms:")
        smsIntent.putExtra("sms_body", link)
        startActivity(smsIntent)
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {}
}
