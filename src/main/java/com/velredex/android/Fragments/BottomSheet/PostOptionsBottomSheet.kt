/*
 * Shows a bottom sheet of actions for one post and its beat: open the edit screen, share a Branch
 * short link, or delete after a confirmation dialog. The factory sets the fields and the
 * arguments. onCreateView fills any field still null from the arguments or the host activity,
 * inflates the layout, plays an opening sound and wires three click listeners. Every action goes
 * through the BaseActivity held in sentContext, which starts activities, backs the dialog,
 * supplies the user manager that deletes the post and refreshes data afterwards.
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

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.EditPostActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Post
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties

import java.io.Serializable

/**
 * Bottom sheet with edit, share and delete actions for one post. Its post, beat and activity are
 * set through newInstance; a recreated sheet takes post and beat from the arguments and the
 * activity from the host.
 */
class PostOptionsBottomSheet : BottomSheetDialogFragment() {
    var post: Post? = null
    var beat: Beat? = null
    var myBeats: RecyclerView? = null
    var createBeatButton: TextView? = null
    /**
     * Assigned in onCreateView from the inflated layout. Reading these earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var editPost: LinearLayout
    lateinit var deletePost: LinearLayout
    lateinit var shareBeat: LinearLayout

    /**
     * Host activity used for sounds, analytics, intents, the dialog and the user manager. Only
     * newInstance sets it before onCreateView.
     */
    var sentContext: BaseActivity? = null

    companion object {

        /**
         * Use this rather than the constructor: it also keeps post and beat in the arguments, and
         * the share and delete handlers dereference sentContext, post and beat with !!.
         */
        fun newInstance(post: Post, beat: Beat, context: BaseActivity): PostOptionsBottomSheet {
            val bottomSheet = PostOptionsBottomSheet()
            bottomSheet.sentContext = context
            bottomSheet.post = post
            bottomSheet.beat = beat
            // The bundle survives recreation of the fragment, but the plain fields above do not,
            // so onCreateView restores post and beat from these keys.
            bottomSheet.arguments = Bundle().apply {
                putSerializable("POST_KEY", post)
                putSerializable("BEAT_KEY", beat)
            }
            return bottomSheet
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_post_options, container, false)
        // Each fallback runs only when the field is still null, so values given to newInstance win
        // over the host and the arguments.
        if (sentContext == null) sentContext = activity as? BaseActivity
        if (post == null) post = arguments?.getSerializable("POST_KEY") as Post?
        if (beat == null) beat = arguments?.getSerializable("BEAT_KEY") as Beat?
        editPost = view.findViewById(R.id.edit_post)
        deletePost = view.findViewById(R.id.delete_post)
        shareBeat = view.findViewById(R.id.share_beat)

        // Safe call, so a null instance skips the sound instead of throwing.
        AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_menuslidefrombottom)

        // The sheet is dismissed before the edit screen starts. A null post or beat is sent as a
        // null extra under "POST" or "BEAT".
        editPost.setOnClickListener {
            dismiss()
            val intent = Intent(sentContext, EditPostActivity::class.java)
            intent.putExtra("POST", post as Serializable?)
            intent.putExtra("BEAT", beat as Serializable?)
            sentContext?.startActivity(intent)
        }

        shareBeat.setOnClickListener {
            // The share handler uses !! on sentContext, post and beat, so any of them being null
            // throws here instead of sharing.
            FirebaseAnalytics.getInstance(sentContext!!).logEvent("Share", null)
            AudioManager.getInstance(sentContext).playSound(R.raw.ui_shareinvite2)
            // The canonical id is the post id under /post/, so postId "abc" gives "/post/abc".
            // Both index modes are private.
            val buo = BranchUniversalObject().setCanonicalIdentifier("/post/" + post!!.postId)
                .setContentDescription(beat!!.display_description)
                .setContentImageUrl(beat!!.bannerUrl)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)
                .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)
            // Every platform link opens the same in-app deep link to the post
            val lp = LinkProperties()
                .addControlParameter(
                    "\$ios_url",
                    String.format(
                        "lyf://post/?key=%s",
                        post!!.postId
                    )
                )
                .addControlParameter(
                    "\$android_url",
                    String.format(
                        "lyf://post/?key=%s",
                        post!!.postId
                    )
                )
                .addControlParameter(
                    "\$ios_deeplink_path",
                    String.format(
                        "lyf://post/?key=%s",
                        post!!.postId
                    )
                )
                .addControlParameter(
                    "\$android_deeplink_path",
                    String.format(
                        "lyf://post/?key=%s",
                        post!!.postId
                    )
                )
                .addControlParameter(
                    "\$deeplink_path",
                    String.format("lyf://post/?key=%s", post!!.postId)
                )
                .setChannel("Android")
                .setFeature("Share")
            // The returned link goes straight into the share text, so the link is built before the
            // chooser opens.
            val url = buo.getShortUrl(
                sentContext!!, lp
            )
            Log.e("INFO", "SHORT URL: $url")

            // Plain-text ACTION_SEND lets any app that accepts text receive the link. The chooser
            // title is "Share " followed by the beat name.
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, url)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Lyf")
            startActivity(Intent.createChooser(sharingIntent, "Share " + beat!!.name))
        }


        // show() does not block, so the popup sound plays as the dialog appears and before the
        // user answers.
        deletePost.setOnClickListener {

            AlertDialog.Builder(sentContext!!)
                .setTitle("Are you sure?")
                .setMessage("Deleting a post is permanent. Are you sure you'd like to delete this post?")
                .setPositiveButton(
                    "Yes"
                ) { _, _ ->
                    dismiss()
                    // The sheet is already dismissed before the delete request starts, so it
                    // closes whether or not the delete succeeds. The !! throws if the activity has
                    // no user manager.
                    sentContext?.userManager!!
                        .deletePost(post)
                        .subscribe(
                            {
                                // The refresh runs on the captured activity, because this sheet is
                                // gone by the time the delete completes.
                                sentContext?.refreshData()
                            },
                            {
                                // A failed delete is only printed. The user gets no message and
                                // the data is not refreshed.
                                it.printStackTrace()
                            }
                        )
                }
                .setNegativeButton(
                    "Cancel"
                ) { _, _ ->
                    dismiss()
                }
                .show()

            AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_popup)
        }


        // The returned view already has all three listeners attached.
        return view
    }

}
