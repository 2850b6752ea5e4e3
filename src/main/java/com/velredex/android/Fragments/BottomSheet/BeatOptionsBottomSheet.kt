/*
 * Shows a bottom sheet of actions for one Beat: share it as a generated short link, mark it
 * complete or reactivate it, and delete it. The host BaseActivity does the real work: its
 * userManager runs each server call, its compositeDisposable holds the subscription, and its
 * refreshData or finish runs on success. Interface sounds come from AudioManager when the sheet
 * opens and when dialogs appear. Create the sheet through newInstance, or set sentContext and beat
 * before onCreateView, because every click handler reads both fields.
 */
package com.velredex.android.Fragments.BottomSheet

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.BeatDetailActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties

/**
 * The views are bound in onCreateView, and all click behaviour is wired there before the root view
 * is returned.
 */
class BeatOptionsBottomSheet : BottomSheetDialogFragment() {

    lateinit var inviteFriends: LinearLayout
    lateinit var shareBeat: LinearLayout
    lateinit var completeBeat: LinearLayout
    lateinit var completeBeatText: TextView
    lateinit var deleteBeat: LinearLayout

    /**
     * This is the host activity that each action calls back into. It is either set by newInstance
     * or, after recreation, taken from the attached activity when that activity is a BaseActivity.
     */
    internal var sentContext: BaseActivity? = null

    var myBeats: RecyclerView? = null

    /**
     * The Beat the sheet acts on. Every server call and every share field is built from it.
     */
    var beat: Beat? = null

    var createBeatButton: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.bottom_sheet_beat_options, container, false)
        // The fields are filled only when they are still null, so values set by newInstance take
        // priority over the host activity and the arguments.
        if (sentContext == null) sentContext = activity as? BaseActivity
        // Reads the same "BEAT_KEY" entry that newInstance writes, so the beat survives recreation
        // of the fragment.
        if (beat == null) beat = arguments?.getSerializable("BEAT_KEY") as Beat?

        inviteFriends = rootView.findViewById(R.id.invite_lyf_friends)
        shareBeat = rootView.findViewById(R.id.share_beat)
        completeBeat = rootView.findViewById(R.id.complete_beat)
        completeBeatText = rootView.findViewById(R.id.complete_beat_text)
        deleteBeat = rootView.findViewById(R.id.delete_beat)

        // The label follows statusId. For example, statusId 1 keeps the layout's own text, while
        // statusId 2 or a null beat shows "Reactivate Experience".
        if (beat?.statusId == null || (beat?.statusId != 1)) {
            completeBeatText.setText("Reactivate Experience")
        }

        inviteFriends.setOnClickListener {
        }

        // Plays the slide-up sound each time the view is created.
        AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_menuslidefrombottom)

        shareBeat.setOnClickListener {
            // Logs a "Share" analytics event with no parameters before the link is built.
            FirebaseAnalytics.getInstance(sentContext!!).logEvent("Share", null)
            val branchUniversalObject = BranchUniversalObject()
            AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_shareinvite2)
            // The canonical identifier is "/beat/" plus beatId, so a beat with beatId 42 becomes
            // "/beat/42".
            branchUniversalObject.setCanonicalIdentifier("/beat/" + beat!!.beatId)
            branchUniversalObject.setContentDescription(beat!!.display_description)
            branchUniversalObject.setContentImageUrl(beat!!.bannerUrl)
            // Both public and local indexing are set to PRIVATE, so the beat's content is only
            // shared through the link.
            branchUniversalObject.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)
            branchUniversalObject.setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)
            val linkProperties = LinkProperties()
            // All five deep-link control parameters carry the same URL, with beatId substituted
            // for %s.
            linkProperties.addControlParameter(
                "\$ios_url",
                String.format("lyf://experience/?key=%s", beat!!.beatId)
            )
            linkProperties.addControlParameter(
                "\$android_url",
                String.format("lyf://experience/?key=%s", beat!!.beatId)
            )
            linkProperties.addControlParameter(
                "\$ios_deeplink_path",
                String.format("lyf://experience/?key=%s", beat!!.beatId)
            )
            linkProperties.addControlParameter(
                "\$android_deeplink_path",
                String.format("lyf://experience/?key=%s", beat!!.beatId)
            )
            linkProperties.addControlParameter(
                "\$deeplink_path",
                String.format("lyf://experience/?key=%s", beat!!.beatId)
            )
            linkProperties.setChannel("Android")
            linkProperties.setFeature("Share")
            // The string returned here becomes the whole text of the share intent. The beat's name
            // is used only in the chooser title.
            val shortUrl = branchUniversalObject.getShortUrl(sentContext!!, linkProperties)
            val shareIntent = Intent(android.content.Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_TEXT, shortUrl)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Lyf")
            startActivity(Intent.createChooser(shareIntent, "Share ".plus(beat!!.name)))
        }


        completeBeat.setOnClickListener {

            // A statusId of 2 reactivates the beat straight away with no prompt. Any other value,
            // including null, first asks for confirmation and then completes the beat.
            if (beat?.statusId == null || (beat?.statusId != 2)) {
                AlertDialog.Builder(sentContext).setTitle("Are you sure you want to complete this experience?")
                    .setMessage("Completing means that you will no longer be able to post on this experience page. After 48 hours, your experience will automatically be relocated to Completed")
                    .setPositiveButton(
                        "Complete"

                    ) { dialogInterface, i ->

                        dialogInterface.dismiss()

                        // The subscription goes into the host's compositeDisposable, which ties
                        // its lifetime to the activity rather than to this sheet.
                        sentContext?.compositeDisposable?.add(
                            sentContext?.userManager!!
                                .completeBeat(beat).subscribe({
                                // On success the sheet closes first, and then the host reloads its
                                // data so that the new status shows up.
                                dismiss()
                                sentContext?.refreshData()
                            }, {
                                Toast.makeText(sentContext, "An error occurred. Please try again later.", Toast.LENGTH_LONG).show()
                                it.printStackTrace()
                            })
                        )
                    }.setNegativeButton("Cancel") { dialogInterface, i ->
                        AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_xbutton)
                        dialogInterface.dismiss()
                    }.create().show()
                // The popup sound plays right after show(), at the same moment the dialog appears.
                AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_popup)
            } else {
                // Reactivation follows the same success and error path as completion.
                sentContext?.compositeDisposable?.add(
                    sentContext?.userManager!!.reactivateBeat(beat).subscribe({
                        dismiss()
                        sentContext?.refreshData()
                    }, {
                        Toast.makeText(sentContext, "An error occurred. Please try again later.", Toast.LENGTH_LONG).show()
                        it.printStackTrace()
                    })
                )
            }
        }

        // The beat is deleted only after the positive button of the confirmation dialog is
        // pressed.
        deleteBeat.setOnClickListener {
            AlertDialog.Builder(sentContext).setTitle("Are you sure?")
                .setMessage("You are about to delete your experience, including all posts, comments, and support. This cannot be undone! Are you sure you wish to continue?")
                .setPositiveButton(
                    "Delete"
                ) { dialogInterface, i ->
                    dialogInterface.dismiss()

                    sentContext?.compositeDisposable?.add(
                        sentContext?.userManager!!
                            .deleteBeat(beat).subscribe({
                            dismiss()
                            // When the host is the detail screen of the deleted beat, that screen
                            // is closed. Any other host refreshes its data instead.
                            if(sentContext is BeatDetailActivity) {
                                sentContext?.finish()
                            } else {
                                sentContext?.refreshData()
                            }
                        }, {
                            it.printStackTrace()
                        })
                    )

                }.setNegativeButton("Cancel") { dialogInterface, _ ->
                    AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_xbutton)
                    dialogInterface.dismiss()
                }.create().show()
            AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_popup)
        }


        return rootView
    }

    companion object {

        /**
         * Sets sentContext and beat, and also keeps the beat in the arguments. When the sheet is
         * recreated, onCreateView takes the activity from the host and the beat from the
         * arguments; the share handler dereferences both with !!.
         */
        fun newInstance(beat: Beat, context: BaseActivity): BeatOptionsBottomSheet {
            val bottomSheet = BeatOptionsBottomSheet()
            bottomSheet.sentContext = context
            bottomSheet.beat = beat
            bottomSheet.arguments = Bundle().apply { putSerializable("BEAT_KEY", beat) }
            return bottomSheet
        }
    }

}
