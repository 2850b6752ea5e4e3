/*
 * Shows a bottom sheet of actions on a post: share it as a generated short link, or report it.
 * newInstance hands in the post, beat and host activity; onCreateView restores any of these that a
 * recreated sheet lost, then binds the two rows. Sharing logs an analytics event, describes the
 * post with a BranchUniversalObject and LinkProperties built from the post id and beat fields,
 * asks for a short URL and sends it through the system share chooser. Reporting passes the post id
 * to the host activity and closes the sheet.
 */
package com.velredex.android.Fragments.BottomSheet

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Post
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Constants

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties

class ViewerPostOptionsBottomSheet : BottomSheetDialogFragment() {
    lateinit var shareBeat: LinearLayout;
    var myBeats: RecyclerView? = null
    var post: Post? = null;
    var beat: Beat? = null;
    var createBeatButton: TextView? = null;
    lateinit var reportPrompt: TextView;
    lateinit var report: LinearLayout;
    /**
     * Host activity used for sounds, analytics, link building and reporting; it is not kept across
     * recreation.
     */
    private var sentContext: BaseActivity? = null;

    companion object {
        /**
         * The click handlers dereference post and beat with !!, so both are set here and also kept
         * in the arguments, from which a recreated sheet takes them (and its context from the
         * host); context drives sounds, analytics, link building and reporting.
         */
        fun newInstance(post: Post, beat: Beat, context: BaseActivity): ViewerPostOptionsBottomSheet {
            val fragment = ViewerPostOptionsBottomSheet();
            fragment.sentContext = context
            fragment.post = post;
            fragment.beat = beat;
            fragment.arguments = Bundle().apply {
                putSerializable("POST_KEY", post)
                putSerializable("BEAT_KEY", beat)
            }
            return fragment;
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View? {
        var view: View = inflater.inflate(R.layout.bottom_sheet_viewer_post_options, container, false);
        // After recreation these fields start null, so the context comes from the host activity
        // (null unless it is a BaseActivity), and the post and beat come from the arguments.
        if (sentContext == null) sentContext = activity as? BaseActivity
        if (post == null) post = arguments?.getSerializable("POST_KEY") as Post?
        if (beat == null) beat = arguments?.getSerializable("BEAT_KEY") as Beat?
        shareBeat = view.findViewById(R.id.share_beat);
        // This runs on every view creation, so a recreated sheet plays the slide-in sound again.
        AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_menuslidefrombottom)

        shareBeat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var mFirebaseAnalytics = FirebaseAnalytics.getInstance(sentContext!!)
                mFirebaseAnalytics.logEvent("Share", null)
                val buo = BranchUniversalObject()
                AudioManager.getInstance(sentContext).playSound(R.raw.ui_shareinvite2)
                // Identifies the content by post id; for example, id abc gives /post/abc.
                buo.setCanonicalIdentifier("/post/" + post!!.postId)
                buo.setContentDescription(beat!!.display_description)
                buo.setContentImageUrl(beat!!.bannerUrl);
                // Keeps the content out of both public and on-device indexing.
                buo.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)
                buo.setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)

                val lp = LinkProperties()

                // The same app URL, with the post id as key, fills all five deep-link parameters,
                // so iOS, Android and the fallback path open the same post.
                lp.addControlParameter("\$ios_url", String.format("lyf://post/?key=%s", post!!.postId))
                lp.addControlParameter("\$android_url", String.format("lyf://post/?key=%s", post!!.postId))
                lp.addControlParameter("\$ios_deeplink_path", String.format("lyf://post/?key=%s", post!!.postId))
                lp.addControlParameter("\$android_deeplink_path", String.format("lyf://post/?key=%s", post!!.postId))
                lp.addControlParameter("\$deeplink_path", String.format("lyf://post/?key=%s", post!!.postId))

                // Channel and feature label the link for attribution.
                lp.channel = "Android"
                lp.feature = "Share"

                // Returns the link synchronously, so the intent below can carry it.
                val shortUrl = buo.getShortUrl(sentContext!!, lp)
                Log.e("INFO", "SHORT URL: $shortUrl")

                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shortUrl);
                shareIntent.type = "text/plain";
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Lyf")
                // The chooser lets the user pick the target app, and its title uses the beat name.
                startActivity(Intent.createChooser(shareIntent, "Share " + beat!!.name));
            }
        })

        report = view.findViewById(R.id.report)

        report.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With no host context nothing is reported, but the sheet is still dismissed.
                sentContext?.generateReport(Constants.ReportType.POST, post!!.postId)
                dismiss();
            }
        });

        return view;
    }
}
