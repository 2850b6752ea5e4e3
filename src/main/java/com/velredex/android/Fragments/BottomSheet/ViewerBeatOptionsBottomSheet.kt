/*
 * Shows a viewer's options for one beat: share it through a Branch short link, hide it, hide all
 * beats through the host's user manager, or report the beat or its creator. Every action runs
 * through a BaseActivity host, which supplies the composite disposable, user manager, data
 * refresh, report and finish calls. newInstance sets the host and beat directly and also stores
 * the beat in the arguments. onCreateView fills in whichever of the two is still null before it
 * wires the click handlers.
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
import com.velredex.android.Activities.BeatDetailActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Responses.MessageResponse
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Constants

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties
import io.reactivex.functions.Consumer

class ViewerBeatOptionsBottomSheet : BottomSheetDialogFragment() {
    var myBeats: RecyclerView? = null
    lateinit var hideExper: LinearLayout
    lateinit var hideAll: LinearLayout
    lateinit var shareExper: LinearLayout
    lateinit var reportExper: LinearLayout
    lateinit var reportUser: LinearLayout
    var createBeatButton: TextView? = null
    /**
     * Host activity that runs every action. It is set by newInstance or taken from the attached
     * activity in onCreateView.
     */
    var sentContext: BaseActivity? = null
    var beat: Beat? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.bottom_sheet_viewer_beat_options, container, false)
        // Falls back to the attached activity only when newInstance did not set a host. The as?
        // cast leaves it null when that activity is not a BaseActivity.
        if (sentContext == null) sentContext = activity as? BaseActivity
        // Same fallback for the beat, read back from the "BEAT_KEY" argument that newInstance
        // writes.
        if (beat == null) beat = arguments?.getSerializable("BEAT_KEY") as Beat?
        AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_menuslidefrombottom)
        shareExper = view.findViewById(R.id.share_experience)
        hideExper = view.findViewById(R.id.hide_experience)
        hideAll = view.findViewById(R.id.hide_all_experiences)
        reportExper = view.findViewById(R.id.report_experience)
        reportUser = view.findViewById(R.id.report_user)
        // Share logs an analytics event and builds a Branch content object keyed by "/beat/" plus
        // the beat id. It turns that into a short URL and sends the URL as plain text through the
        // system chooser, titled with the beat's name.
        shareExper.setOnClickListener {
            FirebaseAnalytics.getInstance(sentContext!!).logEvent("Share", null)
            val buo = BranchUniversalObject()
            AudioManager.getInstance(sentContext).playSound(R.raw.ui_shareinvite2)
            buo.setCanonicalIdentifier("/beat/" + beat!!.beatId)
            buo.setContentDescription(beat!!.getDisplay_description())
            buo.setContentImageUrl(beat!!.getBannerUrl())
            // Marks the content as private for both the public and the on-device index modes.
            buo.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)
            buo.setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)
            val lp = LinkProperties()
            // Every platform URL and deep-link path gets the same app URI with the beat id as the
            // key parameter. For example, id 42 gives ...?key=42.
            lp.addControlParameter("\$ios_url", String.format("lyf://experience/?key=%s", beat!!.getBeatId()))
            lp.addControlParameter("\$android_url", String.format("lyf://experience/?key=%s", beat!!.getBeatId()))
            lp.addControlParameter("\$ios_deeplink_path", String.format("lyf://experience/?key=%s", beat!!.getBeatId()))
            lp.addControlParameter("\$android_deeplink_path", String.format("lyf://experience/?key=%s", beat!!.getBeatId()))
            lp.addControlParameter("\$deeplink_path", String.format("lyf://experience/?key=%s", beat!!.getBeatId()))
            lp.setChannel("Android")
            lp.setFeature("Share")
            // The returned short URL is the only text placed in the share intent.
            val url = buo.getShortUrl(sentContext!!, lp)
            Log.e("INFO", "SHORT URL: $url")
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, url)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Lyf")
            startActivity(Intent.createChooser(sendIntent, "Share " + beat!!.getName()))
        }
        hideExper.setOnClickListener {
            // The request starts only when the host and its disposable container exist. Adding the
            // subscription to that container lets the host dispose of it.
            if (sentContext != null && sentContext!!.compositeDisposable != null) {
                // On success the sheet closes first. On a BeatDetailActivity the host finishes,
                // because its beat is now hidden; any other host refreshes its data. Errors are
                // only printed.
                sentContext!!.compositeDisposable!!.add(sentContext!!.userManager!!.hideBeat(beat).subscribe(Consumer<MessageResponse> {
                    dismiss()
                    if (sentContext is BeatDetailActivity) {
                        sentContext?.finish()
                    } else {
                        sentContext?.refreshData()
                    }
                }, Consumer<Throwable> { it.printStackTrace() }))
            }
        }
        hideAll.setOnClickListener {
            if (sentContext != null && sentContext!!.compositeDisposable != null) {
                // Same flow as hiding one beat, but it calls hideAllBeat for the same beat.
                sentContext!!.compositeDisposable!!.add(sentContext!!.userManager!!.hideAllBeat(beat).subscribe(Consumer<MessageResponse> {
                    dismiss()
                    if (sentContext is BeatDetailActivity) {
                        sentContext?.finish()
                    } else {
                        sentContext?.refreshData()
                    }
                }, Consumer<Throwable> { it.printStackTrace() }))
            }
        }
        reportExper.setOnClickListener {
            // Reports the beat by its id, then closes the sheet even when there is no host to take
            // the report.
            sentContext?.generateReport(Constants.ReportType.BEAT, beat!!.getBeatId())
            dismiss()
        }
        reportUser.setOnClickListener {
            // The creator's user id passes through toInt before becoming the report key, so the
            // report always gets a whole-number string.
            sentContext?.generateReport(Constants.ReportType.USER, beat!!.getCreator()!!.getUserId().toInt().toString())
            dismiss()
        }
        return view
    }

    companion object {
        /**
         * Fields are set directly, and the beat is also kept in the arguments. When the sheet is
         * recreated, onCreateView takes the activity from the host and the beat from the
         * arguments; the click handlers dereference both with !!.
         */
        fun newInstance(beat: Beat, context: BaseActivity): ViewerBeatOptionsBottomSheet {
            val frag = ViewerBeatOptionsBottomSheet()
            frag.sentContext = context
            frag.beat = beat
            frag.arguments = Bundle().apply { putSerializable("BEAT_KEY", beat) }
            return frag
        }
    }
}
