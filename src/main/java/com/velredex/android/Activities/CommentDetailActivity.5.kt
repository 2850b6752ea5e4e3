package com.velredex.android.Activities

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.Activities.SelectorActivities.VimeoSearchActivity
import com.velredex.android.Activities.SelectorActivities.YouTubeSearchActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Post
import com.velredex.android.Fragments.BottomSheet.PostOptionsBottomSheet
import com.velredex.android.Fragments.BottomSheet.ViewerPostOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.LyfAvatar
import com.makeramen.roundedimageview.RoundedImageView
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties

// This file shows part 5 of 7 of the CommentDetailActivity class. This part holds the
// view lookups and click and text-change wiring made in bindViews.
// Used here, declared in other parts:
//   val attachmentOptionsExpanded: Boolean
//   private fun addNextPageOfComments()
//   fun openGallery()
//   fun openCamera()
//   fun submitCommentToPost()
//   fun setMediaOptionsOpen(z: Boolean)
class CommentDetailActivity: BaseActivity(), Interfaces.UserSelectionInterface, Interfaces.CommentReplyInterface,
    Adapters.ViewHolderCallback, Interfaces.UploadInterface, Interfaces.VideoEditInterface {

    /**
     * Main Beat metadata
     */
    var beat: Beat? = null
    var post: Post? = null

    /**
     * Layout
     */
    lateinit var beatComments: RecyclerView
    lateinit var back: ImageView
    lateinit var moreOptions: ImageView

    lateinit var postAvatar: LyfAvatar

    lateinit var postDisplayName: TextView
    lateinit var date: TextView
    lateinit var postContentText: TextView

    private var HyperlinkContainer: ConstraintLayout? = null
    private var HyperlinkImage: ImageView? = null
    private var HyperlinkTitle: TextView? = null
    private var HyperlinkDesc: TextView? = null

    lateinit var viewAllComments: TextView

    lateinit var responseContainer: LinearLayout
    lateinit var postContentImage: RoundedImageView
    private var postContentPhotoRoll: HorizontalScrollView? = null
    private var postContentPhotoHolder: LinearLayout? = null

    lateinit var postVideoOverlay: ConstraintLayout
    lateinit var postVideoSource: ImageView

    lateinit var attachmentRecyclerView: RecyclerView
    lateinit var nestedScrollView: NestedScrollView

    private var support: LinearLayout? = null
    private var comment: LinearLayout? = null
    lateinit var share: LinearLayout

    var commentText: EditText? = null
    var commentPost: TextView? = null
    private var tagUserFeed: RecyclerView? = null

    internal var reaction1: ImageView? = null
    internal var reaction2: ImageView? = null
    internal var reaction3: ImageView? = null
    internal var reaction4: ImageView? = null
    internal var reaction5: ImageView? = null

    internal var react1title: TextView? = null
    internal var react2title: TextView? = null
    internal var react3title: TextView? = null
    internal var react4title: TextView? = null
    internal var react5title: TextView? = null

    internal var react1Image: ImageView? = null
    internal var react2Image: ImageView? = null
    internal var react3Image: ImageView? = null
    internal var react4Image: ImageView? = null
    internal var react5Image: ImageView? = null

    internal var currentSupportResponse: ImageView? = null
    internal var currentSupportText: TextView? = null

    internal var reactBackground: ImageView? = null
    internal var responseBar: ConstraintLayout? = null
    internal var touchArea: ConstraintLayout? = null

    internal var reactCount: TextView? = null
    internal var commentCount: TextView? = null

    private var quickAttachComment: ImageView? = null
    private var attachGalleryIcon: ImageView? = null
    private var attachYoutubeIcon: ImageView? = null
    private var attachVimeoIcon: ImageView? = null
    private var attachCameraIcon: ImageView? = null
    private var expandCommentMediaOptions: ImageView? = null


    /**
     * Looks up every view in the layout and wires its listeners. It must run after the content
     * view is set, and before any lateinit view field here is read, or that read throws
     * UninitializedPropertyAccessException.
     */
    fun bindViews() {
        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this@CommentDetailActivity)?.playSound(R.raw.ui_back)
            finish()
        }

        viewAllComments = findViewById(R.id.view_all_comments)
        viewAllComments.setOnClickListener{
            addNextPageOfComments()
        }

        HyperlinkContainer = findViewById(R.id.hyperlink_attachment)
        HyperlinkTitle = findViewById(R.id.hyperlink_title)
        HyperlinkDesc = findViewById(R.id.hyperlink_desc)
        HyperlinkImage = findViewById(R.id.hyperlink_image)

        moreOptions = findViewById(R.id.more_options)
        postDisplayName = findViewById(R.id.display_name)
        date = findViewById(R.id.date)
        postAvatar = findViewById(R.id.avatar)
        postContentText = findViewById(R.id.text)
        moreOptions.setOnClickListener {
            // The post's creator gets the owner options sheet, and everyone else gets the viewer
            // sheet. Both branches force-unwrap post and beat, so both must be loaded before this
            // button is tapped.
            if (post?.creator?.userId == userManager!!.user.userId) {
                val sheet = PostOptionsBottomSheet.newInstance(post!!, beat!!, this)
                sheet.show(supportFragmentManager, sheet.tag)
                forcePendingTx()
            }  else {
                val sheet = ViewerPostOptionsBottomSheet.newInstance(post!!, beat!!, this)
                sheet.show(supportFragmentManager, sheet.tag)
                forcePendingTx()
            }
        }

        postVideoOverlay = findViewById(R.id.video_overlay)
        postVideoSource = findViewById(R.id.video_source)
        postContentImage = findViewById(R.id.single_photo)
        postContentPhotoRoll = findViewById(R.id.photo_roll)
        postContentPhotoHolder = findViewById(R.id.photo_holder)

        beatComments = findViewById(R.id.beat_comments)
        responseContainer = findViewById(R.id.support_responses)

        responseBar = findViewById(R.id.response_bar)
        support = findViewById(R.id.support)
        comment = findViewById(R.id.comment)
        share = findViewById(R.id.share)
        share.setOnClickListener {
            // Sharing does nothing until the post is loaded. The body also force-unwraps beat for
            // the description, banner and chooser title, so beat must be set as well.
            if (post != null) {
                AudioManager.getInstance(this@CommentDetailActivity)?.playSound(R.raw.ui_tappingcomment)

                val firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
                firebaseAnalytics.logEvent("Share", null)

                val branchUniversalObject = BranchUniversalObject()
                AudioManager.getInstance(this@CommentDetailActivity).playSound(R.raw.ui_shareinvite2)
                // Set metadata. This will customize the link previews.
                branchUniversalObject
                    .setCanonicalIdentifier("/post/" + post!!.postId)
                    .setContentDescription(beat!!.display_description)
                    .setContentImageUrl(beat!!.bannerUrl)
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)
                    .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)

                // Create a Branch LinkProperty to share
                val linkProperties = LinkProperties()
                linkProperties.addControlParameter(
                    "\$ios_url",
                    String.format("lyf://post/?key=%s", post!!.postId)
                ) //set the link for ios devices
                linkProperties.addControlParameter(
                    "\$android_url",
                    String.format("lyf://post/?key=%s", post!!.postId)
                )
                linkProperties.addControlParameter(
                    "\$ios_deeplink_path",
                    String.format("lyf://post/?key=%s", post!!.postId)
                )
                linkProperties.addControlParameter(
                    "\$android_deeplink_path",
                    String.format("lyf://post/?key=%s", post!!.postId)
                )
                linkProperties.addControlParameter(
                    "\$deeplink_path",
                    String.format("lyf://post/?key=%s", post!!.postId)
                )

                // Channel and feature tag the generated link, so shares from this screen can be
                // told apart in Branch's link data.
                linkProperties.setChannel("Android")
                linkProperties.feature = "Share"

                val myLink = branchUniversalObject.getShortUrl(
                    this@CommentDetailActivity,
                    linkProperties
                )
                Log.e("INFO", "SHORT URL: $myLink")

                // The short link is sent as plain text, and the chooser title names the beat, e.g.
                // "Share " + beat name.
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT, myLink
                )
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Lyf")

                startActivity(
                    Intent.createChooser(
                        sendIntent,
                        "Share " + beat!!.name
                    )
                )
            }
        }

        touchArea = findViewById(R.id.touch_area)
        reactBackground = findViewById(R.id.reaction_background)
        reaction1 = findViewById(R.id.react1)
        reaction2 = findViewById(R.id.react2)
        reaction3 = findViewById(R.id.react3)
        reaction4 = findViewById(R.id.react4)

        reaction5 = findViewById(R.id.react5)
        react1title = findViewById(R.id.react1_label)
        react2title = findViewById(R.id.react2_label)
        react3title = findViewById(R.id.react3_label)
        react4title = findViewById(R.id.react4_label)

        react5title = findViewById(R.id.react5_label)
        currentSupportResponse = findViewById(R.id.current_support_response)
        currentSupportText = findViewById(R.id.current_support_text)
        reactCount = findViewById(R.id.support_count)
        commentCount = findViewById(R.id.comment_count)

        react1Image = findViewById(R.id.response_1)
        react2Image = findViewById(R.id.response_2)
        react3Image = findViewById(R.id.response_3)
        react4Image = findViewById(R.id.response_4)
        react5Image = findViewById(R.id.response_5)

        /**
         * Comment media.
         */
        expandCommentMediaOptions = findViewById(R.id.expand_media)
        quickAttachComment = findViewById(R.id.attach_media)
        attachGalleryIcon = findViewById(R.id.open_gallery)
        attachCameraIcon = findViewById(R.id.open_camera)
        attachVimeoIcon = findViewById(R.id.vimeo)
        attachYoutubeIcon = findViewById(R.id.youtube)
        attachmentRecyclerView = findViewById(R.id.attachments)
        // The attachment list starts hidden.
        attachmentRecyclerView.visibility = View.GONE


        quickAttachComment?.setOnClickListener {
            // Every media and posting control below follows the same rule. It acts only when the
            // beat's statusId is 1, and any other status makes the tap a no-op. beat and its
            // statusId must be non-null, or the !! throws on tap.
            when (beat?.statusId!!) {
                1 -> {
                    openGallery()
                }
            }
        }
        attachGalleryIcon?.setOnClickListener {
            when (beat?.statusId!!) {
                1 -> {
                    openGallery()
                }
            }
        }
        attachYoutubeIcon?.setOnClickListener {
            when (beat?.statusId!!) {
                1 -> {
                    // Adds at most 8 attachments. Once attachmentUris holds 8, the tap does
                    // nothing.
                    if (attachmentUris.size < 8 ) {
                        val intent = Intent(this, YouTubeSearchActivity::class.java)
                        // Request code 1001 marks a YouTube pick, so its result can be told apart
                        // from the Vimeo search (1002).
                        startActivityForResult(intent, 1001)
                    }
                }
            }
        }
        attachVimeoIcon?.setOnClickListener {
            when (beat?.statusId!!) {
                1 -> {
                    if (attachmentUris.size < 8 ) {
                        val intent = Intent(this, VimeoSearchActivity::class.java)
                        // Request code 1002 marks a Vimeo pick, kept distinct from the YouTube
                        // search (1001).
                        startActivityForResult(intent, 1002)
                    }
                }
            }
        }

        attachCameraIcon?.setOnClickListener {
            when (beat?.statusId!!) {
                1 -> {
                    openCamera()
                }
            }
        }

        commentText = findViewById(R.id.comment_entry)
        commentText?.setOnClickListener {
            AudioManager.getInstance(this@CommentDetailActivity).playSound(R.raw.ui_tappingcomment)
        }

        commentPost = findViewById(R.id.post)
        tagUserFeed = findViewById(R.id.tag_user)

        // Two separate after-text-change handlers are registered: the shared text handler, and the
        // post-button state below.
        commentText?.afterTextChanged(textChangeHandler(context = this))
        commentText?.afterTextChanged {
            // The post button is disabled and dimmed to half opacity only when the trimmed text is
            // empty and there are no attachments. For example, "   " with 0 attachments disables
            // it, while "   " with 1 attachment enables it. This runs only on text edits.
            if (commentText!!.text!!.trim().isEmpty() && attachmentUris.size == 0) {
                commentPost?.alpha = 0.5f
                commentPost?.isEnabled = false
            }  else {
                commentPost?.alpha = 1f
                commentPost?.isEnabled = true
            }
        }

        nestedScrollView = findViewById(R.id.scroll)
        nestedScrollView.addOnLayoutChangeListener(layoutChangeListener(this@CommentDetailActivity))

        expandCommentMediaOptions?.setOnClickListener {
            when (beat?.statusId!!) {
                1 -> {
                    // Toggles the media options between open and closed, based on their current
                    // state.
                    setMediaOptionsOpen(!attachmentOptionsExpanded)
                }
            }
        }
        commentPost?.setOnClickListener {
            when (beat?.statusId!!) {
                1 -> {
                    // A comment is submitted only for a beat with statusId 1. Elsewhere the post
                    // button does nothing even when enabled.
                    submitCommentToPost()
                }
            }
        }
    }

}
