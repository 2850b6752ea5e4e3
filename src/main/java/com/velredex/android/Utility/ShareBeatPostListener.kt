/*
 * On click, logs a Share analytics event, builds a Branch short link for the post and hands it to
 * the system share chooser as plain text. The beat used for the description, image and chooser
 * title comes from the post when the post has one, and from the constructor otherwise.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.util.Log
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Post
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties

internal class ShareBeatPostListener(private val post: Post, private val beat: Beat?, private val context: BaseActivity) : View.OnClickListener{
    override fun onClick(view: View?) {
        // Example: if post.beat is set, that beat is used; if both beats are null, beat is null
        // and the description becomes "null - <post text>".
        val beat = if(post.beat != null) post.beat else beat
        AudioManager.getInstance(context)?.playSound(R.raw.ui_tappingcomment)
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        mFirebaseAnalytics.logEvent("Share", null)

        val buo = BranchUniversalObject()
        // Plays a second sound. Unlike the ?. call above, the !! here throws if no AudioManager
        // instance is returned.
        AudioManager.getInstance(context)!!.playSound(R.raw.ui_shareinvite2)
        buo.canonicalIdentifier = "/post/${post.postId}"
        buo.contentDescription = String.format("%s - %s", beat?.name, post.text)
        if (beat != null) buo.contentImageUrl = beat.bannerUrl
        buo.contentIndexingMode = BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE
        buo.localIndexMode = BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE

        val lp = LinkProperties()
        lp.addControlParameter("${'$'}ios_url", String.format("lyf://post/?key=%s", post.postId))
        lp.addControlParameter("${'$'}android_url", String.format("lyf://post/?key=%s", post.postId))
        lp.addControlParameter("${'$'}ios_deeplink_path", String.format("lyf://post/?key=%s", post.postId))
        lp.addControlParameter("${'$'}android_deeplink_path", String.format("lyf://post/?key=%s", post.postId))
        lp.addControlParameter("${'$'}deeplink_path", String.format("lyf://post/?key=%s", post.postId))
        lp.channel = "Android"
        lp.feature = "Share"

        // getShortUrl returns the link as a String, which becomes the shared text.
        val enlace = buo.getShortUrl(context, lp)

        Log.e("INFO", "SHORT URL: $enlace")
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, enlace)
        intent.type = "text/plain"

        intent.putExtra(Intent.EXTRA_SUBJECT, "Lyf")
        // With no beat, the title reads "Share null", because string concatenation turns null into
        // "null".
        context.startActivity(Intent.createChooser(intent, "Share " + if (beat != null) beat.name else null))
    }
}
