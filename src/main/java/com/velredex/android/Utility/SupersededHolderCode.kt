// Not in the build. Code left over from merging Adapters.*.kt into Adapters.kt: the view fields and
// lookups of the holder copies that were built from an itemView (Adapters.kt keeps the copies that
// the adapters construct, with the same lookups), and the inline handlers that were replaced by
// this version's listener classes because they open screens or call BaseActivity members that this
// version does not have (ProfileActivity, TopUserActivity, BlockedActivity, acceptFriend, deleteRequest).
package com.velredex.android.Utility

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.pgreze.reactions.PopupGravity
import com.github.pgreze.reactions.ReactionsConfig
import com.github.pgreze.reactions.ReactionsConfigBuilder
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.makeramen.roundedimageview.RoundedImageView
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.BeatDetailActivity
import com.velredex.android.Activities.BlockedActivity
import com.velredex.android.Activities.ChatDetailActivity
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.Activities.LyfSupportDetailActivity
import com.velredex.android.Activities.ProfileActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.Activities.TopUserActivity
import com.velredex.android.DataModels.AnonymousAvatar
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Category
import com.velredex.android.DataModels.ChatMessage
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.CommentExpansionContainer
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.Document
import com.velredex.android.DataModels.GIMGItem
import com.velredex.android.DataModels.HelpCategory
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.DataModels.Notification
import com.velredex.android.DataModels.Post
import com.velredex.android.DataModels.ReactionBreakdown
import com.velredex.android.DataModels.Requests.UserPurchaseModel
import com.velredex.android.DataModels.ThreadUser
import com.velredex.android.DataModels.User
import com.velredex.android.DataModels.YTSnippet
import com.velredex.android.Fragments.BottomSheet.PostOptionsBottomSheet
import com.velredex.android.Fragments.BottomSheet.ViewerPostOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.Room.DraftEntity
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Views.CustomReactionPopup
import com.vimeo.networking.model.Video
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Weeks
import org.json.JSONArray
import org.json.JSONObject

/**
 * Groups leftover holder copies and handler bodies. The nested holder classes need no outer
 * instance. The handler functions are members of SupersededHolderCode itself, not of any holder.
 */
class SupersededHolderCode {

    // From Adapters.6.kt: the BeatPostViewHolder copy built from an itemView, with camel-case ids;
    // Adapters.BeatPostViewHolder inflates cell_post and looks its views up itself.
    // Fills a beat post row with its author, date, text, attachments, reactions and
    // up to two preview comments.
    class BeatPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The beat bar: its container, title, privacy icon and image.
         */
        private var  beatBar: ConstraintLayout? = null
        private var  beatTitle: TextView? = null
        private var  beatPrivacy: ImageView? = null
        private var  beatImage: ImageView? = null

        /**
         * The post header: author avatar, display name, date text and the more-options icon.
         */
        private var  profile: LyfAvatar? = null
        private var  displayName: TextView? = null
        private var  date: TextView? = null
        private var  moreOptions: ImageView? = null

        private var  text: TextView? = null

        /**
         * The post's photo views: a single RoundedImageView, plus a HorizontalScrollView paired
         * with a LinearLayout.
         */
        private var  singleImage: RoundedImageView? = null
        private var  photoRoll: HorizontalScrollView? = null
        private var  photoHolder: LinearLayout? = null

        private var  videoOverlay: ConstraintLayout? = null
        private var  videoSource: ImageView? = null

        /**
         * The link preview card: container, image, title and description. Their capitalised names
         * match their R.id names.
         */
        private var  HyperlinkContainer: ConstraintLayout? = null
        private var  HyperlinkImage: ImageView? = null
        private var  HyperlinkTitle: TextView? = null
        private var  HyperlinkDesc: TextView? = null

        /**
         * Declared internal rather than private, so any code in the same module can reach these
         * views once the holder exists.
         */
        internal var  touchArea: ConstraintLayout? = null
        internal var  responseBar: ConstraintLayout? = null

        /**
         * responseContainer is private, while reactCount and commentCount beside it are internal,
         * so only the counts can be set from outside the holder.
         */
        private var  responseContainer: LinearLayout? = null
        internal var  reactCount: TextView? = null
        internal var  commentCount: TextView? = null

        /**
         * Five reaction ImageViews, one per slot from react1Image to react5Image.
         */
        private var  react1Image: ImageView? = null
        private var  react2Image: ImageView? = null
        private var  react3Image: ImageView? = null
        private var  react4Image: ImageView? = null
        private var  react5Image: ImageView? = null

        /**
         * The support button stays private, while its current response icon and text are internal,
         * so other code in the module can refresh that state.
         */
        private var  support: LinearLayout? = null
        internal var  currentSupportResponse: ImageView? = null
        internal var  currentSupportText: TextView? = null

        private var  comment: LinearLayout? = null
        private var  share: LinearLayout? = null

        /**
         * The comment preview: a count text, the preview layout, a view-all text and one container
         * for each of the two previewed comments.
         */
        private var  commentPreviewCount: TextView? = null
        private var  commentPreviewLayout: ConstraintLayout? = null
        private var  commentViewAll: TextView? = null
        private var  comment1Container: ConstraintLayout? = null
        private var  comment2Container: ConstraintLayout? = null

        /**
         * Views of the first previewed comment. The comment2 fields below mirror them one for one,
         * so a field added here needs its twin there and a matching lookup in init.
         */
        private var  comment1Avatar: LyfAvatar? =null
        private var  comment1DisplayName: TextView? =null
        private var  comment1Date: TextView? =null
        private var  comment1Text: TextView? =null
        private var  comment1AgreePrompt: TextView? =null
        private var  comment1DisagreePrompt: TextView? =null
        private var  comment1AgreeIcon: ImageView? =null
        private var  comment1AgreeCount: TextView? =null
        private var  comment1DisagreeIcon: ImageView? =null
        private var  comment1DisagreeCount: TextView? =null
        private var  comment1ReplyPrompt: TextView? =null
        private var  comment1BreakdownPrompt: LinearLayout? =null

        private var  comment2Avatar: LyfAvatar? =null
        private var  comment2DisplayName: TextView? =null
        private var  comment2Date: TextView? =null
        private var  comment2Text: TextView? =null
        private var  comment2AgreePrompt: TextView? =null
        private var  comment2DisagreePrompt: TextView? =null
        private var  comment2AgreeIcon: ImageView? =null
        private var  comment2AgreeCount: TextView? =null
        private var  comment2DisagreeIcon: ImageView? =null
        private var  comment2DisagreeCount: TextView? =null
        private var  comment2ReplyPrompt: TextView? =null
        private var  comment2BreakdownPrompt: LinearLayout? =null

        /**
         * Attachment views for each previewed comment: the same kinds as the post's own photo and
         * video views, plus one photo container per comment.
         */
        private var  comment1SinglePhoto: RoundedImageView? = null
        private var  comment1PhotoRoll: HorizontalScrollView? = null
        private var  comment1PhotoHolder: LinearLayout? = null
        private var  comment1VideoOverlay: ConstraintLayout? = null
        private var  comment1VideoSource: ImageView? = null
        private var  comment1PhotoContainer: ConstraintLayout? = null

        private var  comment2SinglePhoto: RoundedImageView? = null
        private var  comment2PhotoRoll: HorizontalScrollView? = null
        private var  comment2PhotoHolder: LinearLayout? = null
        private var  comment2VideoOverlay: ConstraintLayout? = null
        private var  comment2VideoSource: ImageView? = null
        private var  comment2PhotoContainer: ConstraintLayout? = null

        /**
         * Month, day and year, each two digits and zero padded, joined by hyphens.
         * SimpleDateFormat keeps mutable state, so this per-holder instance should only be used
         * from the thread that binds.
         */
        private var  simpleDateFormat: SimpleDateFormat = SimpleDateFormat("MM-dd-yy")

        /**
         * Starts false for every holder. A recycled holder keeps the value from its previous row
         * until something assigns it again.
         */
        var  isOwner: Boolean = false
        /**
         * Must be assigned before its first read; reading an unset lateinit property throws
         * UninitializedPropertyAccessException.
         */
        lateinit var  responseIface: Interfaces.ReactionInterface

        /**
         * Runs once per holder, so every lookup is paid at creation and not on each bind. The ids
         * are camel case and are searched for in the itemView passed in. A missing id leaves its
         * field null rather than failing here.
         */
        init {
            touchArea = itemView.findViewById(R.id.touchArea)
            profile = itemView.findViewById(R.id.profile)
            displayName = itemView.findViewById(R.id.displayName)
            date = itemView.findViewById(R.id.date)
            text = itemView.findViewById(R.id.text)
            beatBar = itemView.findViewById(R.id.beatBar)
            beatTitle = itemView.findViewById(R.id.beatTitle)
            beatPrivacy = itemView.findViewById(R.id.beatPrivacy)
            beatImage = itemView.findViewById(R.id.beatImage)
            moreOptions = itemView.findViewById(R.id.moreOptions)
            singleImage = itemView.findViewById(R.id.singleImage)
            videoOverlay = itemView.findViewById(R.id.videoOverlay)
            videoSource = itemView.findViewById(R.id.videoSource)
            HyperlinkContainer = itemView.findViewById(R.id.HyperlinkContainer)
            HyperlinkImage = itemView.findViewById(R.id.HyperlinkImage)
            HyperlinkTitle = itemView.findViewById(R.id.HyperlinkTitle)
            HyperlinkDesc = itemView.findViewById(R.id.HyperlinkDesc)
            photoRoll = itemView.findViewById(R.id.photoRoll)
            photoHolder = itemView.findViewById(R.id.photoHolder)
            responseContainer = itemView.findViewById(R.id.responseContainer)
            responseBar = itemView.findViewById(R.id.responseBar)
            reactCount = itemView.findViewById(R.id.reactCount)
            commentCount = itemView.findViewById(R.id.commentCount)
            react1Image = itemView.findViewById(R.id.react1Image)
            react2Image = itemView.findViewById(R.id.react2Image)
            react3Image = itemView.findViewById(R.id.react3Image)
            react4Image = itemView.findViewById(R.id.react4Image)
            react5Image= itemView.findViewById(R.id.react5Image)
            support = itemView.findViewById(R.id.support)
            currentSupportResponse = itemView.findViewById(R.id.currentSupportResponse)
            currentSupportText = itemView.findViewById(R.id.currentSupportText)
            comment = itemView.findViewById(R.id.comment)
            share = itemView.findViewById(R.id.share)

            //comments
            comment1Avatar = itemView.findViewById(R.id.comment1Avatar)
            // The first previewed comment's views, with ids prefixed comment1. The next block
            // repeats the same ids with the prefix comment2.
            comment1DisplayName = itemView.findViewById(R.id.comment1DisplayName)
            comment1Date = itemView.findViewById(R.id.comment1Date)
            comment1Text = itemView.findViewById(R.id.comment1Text)
            comment1AgreePrompt = itemView.findViewById(R.id.comment1AgreePrompt)
            comment1DisagreePrompt = itemView.findViewById(R.id.comment1DisagreePrompt)
            comment1AgreeIcon = itemView.findViewById(R.id.comment1AgreeIcon)
            comment1AgreeCount = itemView.findViewById(R.id.comment1AgreeCount)
            comment1DisagreeIcon = itemView.findViewById(R.id.comment1DisagreeIcon)
            comment1DisagreeCount = itemView.findViewById(R.id.comment1DisagreeCount)
            comment1ReplyPrompt = itemView.findViewById(R.id.comment1ReplyPrompt)
            comment1BreakdownPrompt = itemView.findViewById(R.id.comment1BreakdownPrompt)

            comment2Avatar = itemView.findViewById(R.id.comment2Avatar)
            comment2DisplayName = itemView.findViewById(R.id.comment2DisplayName)
            comment2Date = itemView.findViewById(R.id.comment2Date)
            comment2Text = itemView.findViewById(R.id.comment2Text)
            comment2AgreePrompt = itemView.findViewById(R.id.comment2AgreePrompt)
            comment2DisagreePrompt = itemView.findViewById(R.id.comment2DisagreePrompt)
            comment2AgreeIcon = itemView.findViewById(R.id.comment2AgreeIcon)
            comment2AgreeCount = itemView.findViewById(R.id.comment2AgreeCount)
            comment2DisagreeIcon = itemView.findViewById(R.id.comment2DisagreeIcon)
            comment2DisagreeCount = itemView.findViewById(R.id.comment2DisagreeCount)
            comment2ReplyPrompt = itemView.findViewById(R.id.comment2ReplyPrompt)
            comment2BreakdownPrompt = itemView.findViewById(R.id.comment2BreakdownPrompt)

            // The containers are looked up after their children. findViewById searches the whole
            // itemView tree, so the order of these lookups does not matter.
            commentPreviewLayout = itemView.findViewById(R.id.commentPreviewLayout)
            commentViewAll = itemView.findViewById(R.id.commentViewAll)
            comment1Container = itemView.findViewById(R.id.comment1Container)
            comment2Container = itemView.findViewById(R.id.comment2Container)
            commentPreviewCount = itemView.findViewById(R.id.commentPreviewCount)

            // Each previewed comment's photo and video views. comment2's block below uses the same
            // suffixes, so the two must be kept in step.
            comment1SinglePhoto = itemView.findViewById(R.id.comment1SinglePhoto)
            comment1PhotoRoll = itemView.findViewById(R.id.comment1PhotoRoll)
            comment1PhotoHolder = itemView.findViewById(R.id.comment1PhotoHolder)
            comment1VideoOverlay = itemView.findViewById(R.id.comment1VideoOverlay)
            comment1VideoSource = itemView.findViewById(R.id.comment1VideoSource)
            comment1PhotoContainer = itemView.findViewById(R.id.comment1PhotoContainer)

            comment2SinglePhoto = itemView.findViewById(R.id.comment2SinglePhoto)
            comment2PhotoRoll = itemView.findViewById(R.id.comment2PhotoRoll)
            comment2PhotoHolder = itemView.findViewById(R.id.comment2PhotoHolder)
            comment2VideoOverlay = itemView.findViewById(R.id.comment2VideoOverlay)
            comment2VideoSource = itemView.findViewById(R.id.comment2VideoSource)
            comment2PhotoContainer = itemView.findViewById(R.id.comment2PhotoContainer)
        }
    }

    // From Adapters.8.kt: the PostCommentViewHolder copy built from an itemView, with camel-case ids;
    // Adapters.PostCommentViewHolder inflates cell_comment and looks its views up itself.
    class PostCommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Readable from outside, but only code inside this class can assign it through the private
         * setter. A read before that assignment throws UninitializedPropertyAccessException.
         */
        lateinit var replyInterface: Interfaces.CommentReplyInterface
            private set
        private var simpleDateFormat: SimpleDateFormat? = null
        private var cell: View? = null
        private var expandChildren: LinearLayout? = null
        private var expandLabel: TextView? = null
        private var writeAReply: LinearLayout? = null
        private var writeAReplyText: TextView? = null
        private var writeAReplyAvatar: LyfAvatar? = null
        private var loadOlderReplies: TextView? = null
        private var comment1Container: ConstraintLayout? = null
        private var comment1Avatar: LyfAvatar? = null
        private var comment1DisplayName: TextView? = null
        private var comment1Date: TextView? = null
        private var comment1Text: TextView? = null
        private var comment1AgreeIcon: ImageView? = null
        private var comment1AgreeCount: TextView? = null
        private var comment1DisagreeIcon: ImageView? = null
        private var comment1DisagreeCount: TextView? = null
        private var commentResponseSpacer: View? = null
        private var comment1AgreePrompt: TextView? = null
        private var comment1DisagreePrompt: TextView? = null
        private var comment1ReplyPrompt: TextView? = null
        private var commentBreakdownPrompt: LinearLayout? = null
        private var photoContainer: ConstraintLayout? = null
        private var photoRoll: HorizontalScrollView? = null
        private var photoHolder: LinearLayout? = null

        private var singleImage: com.makeramen.roundedimageview.RoundedImageView? = null
        private var videoOverlay: ConstraintLayout? = null
        private var videoSource: ImageView? = null

        // * SETUPS
        init {
            // M/d/yy prints month and day without zero padding and the year as two digits.
            // BeatPostViewHolder uses MM-dd-yy instead, so a single-digit month shows as one digit
            // here but as two there.
            simpleDateFormat = SimpleDateFormat("M/d/yy")
            comment1Container  = itemView.findViewById<ConstraintLayout>(R.id.comment1Container)
            // cell is the view with R.id.comment inside itemView, not itemView itself. Several
            // field names differ from their ids: expandChildren is commentsExpandLayout,
            // expandLabel is commentsExpandLabel and comment1DisplayName is comment1Name. So match
            // a lookup by its id, not by its field name.
            cell = itemView.findViewById(R.id.comment)
            expandChildren = itemView.findViewById(R.id.commentsExpandLayout)
            expandLabel = itemView.findViewById<TextView>(R.id.commentsExpandLabel)
            writeAReply = itemView.findViewById<LinearLayout>(R.id.writeAReply)
            writeAReplyAvatar = itemView.findViewById<LyfAvatar>(R.id.writeAReplyAvatar)
            loadOlderReplies = itemView.findViewById<TextView>(R.id.loadOlderReplies)
            comment1Avatar = itemView.findViewById<LyfAvatar>(R.id.comment1Avatar)
            comment1DisplayName = itemView.findViewById<TextView>(R.id.comment1Name)
            comment1Date = itemView.findViewById<TextView>(R.id.comment1Date)
            comment1Text = itemView.findViewById<TextView>(R.id.comment1Text)
            comment1AgreeIcon = itemView.findViewById<ImageView>(R.id.comment1AgreeIcon)
            comment1AgreeCount = itemView.findViewById<TextView>(R.id.comment1AgreeCount)
            comment1DisagreeIcon = itemView.findViewById<ImageView>(R.id.comment1DisagreeIcon)
            comment1DisagreeCount = itemView.findViewById<TextView>(R.id.comment1DisagreeCount)
            commentResponseSpacer = itemView.findViewById<View>(R.id.commentResponseSpacer)
            comment1AgreePrompt = itemView.findViewById<TextView>(R.id.comment1AgreePrompt)
            comment1DisagreePrompt = itemView.findViewById<TextView>(R.id.comment1DisagreePrompt)
            comment1ReplyPrompt = itemView.findViewById<TextView>(R.id.comment1ReplyPrompt)
            commentBreakdownPrompt = itemView.findViewById<LinearLayout>(R.id.commentBreakdownPrompt)
            photoContainer = itemView.findViewById<ConstraintLayout>(R.id.photoContainer)
            photoRoll = itemView.findViewById<HorizontalScrollView>(R.id.photoRoll)
            photoHolder = itemView.findViewById<LinearLayout>(R.id.photoHolder)


            // The fully qualified name refers to the same RoundedImageView class the file imports.
            singleImage =
                itemView.findViewById<com.makeramen.roundedimageview.RoundedImageView>(R.id.singleImage)
            videoOverlay = itemView.findViewById<ConstraintLayout>(R.id.videoOverlay)
            videoSource = itemView.findViewById<ImageView>(R.id.videoSource)
        }
    }

    // From Adapters.10.kt: the view fields of its ChatThreadViewHolder; Adapters.ChatThreadViewHolder keeps
    // its constructor and the same lookups under the names its bind uses.
    class ChatThreadViewHolder(inflater: LayoutInflater, parent: ViewGroup, context: BaseActivity) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_lyf_link_thread, parent, false)) {

        /**
         * Each view is found in its own field initializer, in declaration order, right after the
         * constructor inflates cell_lyf_link_thread. The ids here are snake case.
         */
        private var cell: View? = itemView
        private var chatDisplayName: TextView? = itemView.findViewById(R.id.display_name)
        private var chatPreview: TextView? = itemView.findViewById(R.id.message_preview)
        /**
         * Typed as a ConstraintLayout container, unlike the LyfAvatar fields below that are found
         * by their own ids.
         */
        private var avatar: ConstraintLayout? = itemView.findViewById(R.id.avatar)
        private var coverImage: ImageView? = itemView.findViewById(R.id.cover_image)
        private var date: TextView? = itemView.findViewById(R.id.date)
        private var lyfLinkCover: ConstraintLayout? = itemView.findViewById(R.id.lyf_link_cover)
        private var lyfLinkActive: RoundedImageView? = itemView.findViewById(R.id.active_lyf_link)
        private var lyfLinkInctive: RoundedImageView? = itemView.findViewById(R.id.inactive_lyf_link)
        private var singleAvatar: LyfAvatar? = itemView.findViewById(R.id.single_avatar)
        private var dualAvatarOne: LyfAvatar? = itemView.findViewById(R.id.dual_one)
        private var dualAvatarTwo: LyfAvatar? = itemView.findViewById(R.id.dual_two)
        private var dualAvatarContainer: ConstraintLayout? = itemView.findViewById(R.id.dual_avatars)
        private var unread: ImageView? = itemView.findViewById(R.id.unread)


        /**
         * Month and day only, each without padding and with no year.
         */
        var simpleDateFormat = SimpleDateFormat("M/d")




    }

    // From Adapters.12.kt: the view fields of its ChatMessageViewHolder; Adapters.ChatMessageViewHolder keeps
    // its constructor and the same lookups under the names its bind uses.
    class ChatMessageViewHolder(inflater: LayoutInflater, parent: ViewGroup, context: BaseActivity) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_chat_message, parent, false)) {
        // Views
        private val cell = itemView
        /**
         * Message views come in pairs under me_ and you_ ids. Only the you_ side has an avatar
         * field, you_avatar.
         */
        private val mCellBlurb : TextView? = itemView.findViewById(R.id.me_message)
        private val mToCellBlurb : TextView? = itemView.findViewById(R.id.you_message)
        private val mMeCell: ConstraintLayout? = itemView.findViewById(R.id.me_cell)
        private val mYouCell: ConstraintLayout? = itemView.findViewById(R.id.you_cell)
        private val mToAvatar : LyfAvatar? = itemView.findViewById(R.id.you_avatar)
        /**
         * The breaker row and its text are separate from both message sides.
         */
        private val mTimeBreaker: ConstraintLayout? = itemView.findViewById(R.id.date_breaker)
        private val mBreakerText : TextView? = itemView.findViewById(R.id.breaker_text)

        // MARK: Photo & Video
        private val mMePhotosContainer: ConstraintLayout? = itemView.findViewById(R.id.me_photo_container)
        /**
         * This horizontal roll uses the id photo_roll, without the me_ prefix that the other ids
         * on this side carry.
         */
        private val mMePhotosHor: HorizontalScrollView? = itemView.findViewById(R.id.photo_roll)
        private val mMePhotos : LinearLayout? = itemView.findViewById(R.id.me_photo_holder)
        private val mMeSingleImage : RoundedImageView? = itemView.findViewById(R.id.me_single_photo)
        private val mMeVideoOverlay : ConstraintLayout? = itemView.findViewById(R.id.me_video_overlay)
        private val mMeVideo : ImageView? = itemView.findViewById(R.id.you_video_source)
        /**
         * The PDF views use the ids me_pdf on this side and u_pdf on the other, not you_pdf.
         */
        private val mMePdf : ImageView? = itemView.findViewById(R.id.me_pdf)
        /**
         * One hyperlink attachment card per side, each with a container, image, title and
         * description.
         */
        private val mMeHyperlinkContainer: ConstraintLayout? = itemView.findViewById(R.id.me_hyperlink_attachment)
        private val mMeHyperlink_VideoImage : ImageView? = itemView.findViewById(R.id.me_hyperlink_image)
        private val mMeHyperlink_VideoTitle : TextView? = itemView.findViewById(R.id.me_hyperlink_title)
        private val mMeHyperlink_VideoDesc : TextView? = itemView.findViewById(R.id.me_hyperlink_desc)

        private val mUserPhotosContainer: ConstraintLayout? = itemView.findViewById(R.id.you_photo_container)
        private val mUserPhotosHor: HorizontalScrollView? = itemView.findViewById(R.id.you_photo_roll)
        private val mUserPhotos : LinearLayout? = itemView.findViewById(R.id.you_photo_holder)
        private val mUserSingleImage : RoundedImageView? = itemView.findViewById(R.id.you_single_photo)
        private val mUserVideoOverlay : ConstraintLayout? = itemView.findViewById(R.id.you_video_overlay)
        private val mUserVideo : ImageView? = itemView.findViewById(R.id.you_video_source)
        private val mUserPdf : ImageView? = itemView.findViewById(R.id.u_pdf)
        private val mUserHyperlinkContainer: ConstraintLayout? = itemView.findViewById(R.id.you_hyperlink_attachment)
        private val mUserHyperlink_VideoImage : ImageView? = itemView.findViewById(R.id.you_hyperlink_image)
        private val mUserHyperlink_VideoTitle : TextView? = itemView.findViewById(R.id.you_hyperlink_title)
        private val mUserHyperlink_VideoDesc : TextView? = itemView.findViewById(R.id.you_hyperlink_desc)

        // Properties
        var breaker : Boolean = false
        /**
         * Pattern for the breaker text: unpadded month and day, a two-digit year, a comma, then
         * the unpadded 12-hour hour, two-digit minutes and the AM/PM marker.
         */
        var breakerFormat : SimpleDateFormat = SimpleDateFormat("M/d/yy, h:mm a")
    }

    // From Adapters.14.kt RectBeatViewHolder.bind: the inline author, long-press and tap handlers, for
    // ProfileActivity/BlockedActivity screens and BaseActivity members this version lacks; the holder now
    // uses RectBeatProfileClickListener, RectBeatOptionsLongClickListener and RectBeatDetailClickListener.
    fun rectBeatInlineHandlers(beat: Beat?, context: BaseActivity) {
                    // A tap on the author opens ProfileActivity, passing the beat's creatorId
                    // under the BaseActivity.ID extra key.
                    author?.setOnClickListener{
                        val intent = Intent(context, ProfileActivity::class.java)
                        intent.putExtra(BaseActivity.ID, beat?.creatorId)
                        context.startActivity(intent)
                    }
            // Only in BlockedActivity is the long press consumed: it deletes the beat at this
            // row's adapter position and returns true. Anywhere else it returns false, leaving the
            // long press unhandled.
            itemView.setOnLongClickListener {
                if (context is BlockedActivity){
                    context.deleteBeat(beat, adapterPosition)
                    return@setOnLongClickListener true
                }
                false
            }
            // In BlockedActivity a tap undoes the block for this row and opens nothing. Everywhere
            // else the tap opens the beat's detail screen.
            itemView.setOnClickListener {
                if (context is BlockedActivity){
                    context.undoBlock(beat, adapterPosition)
                } else {
                    // The safe call skips the tap sound if getInstance returns null; the screen
                    // opens either way.
                    val instance = AudioManager.getInstance(context)
                    instance?.playSound(R.raw.ui_tappingnotification)
                    val intent = Intent(context, BeatDetailActivity::class.java)
                    // Captured before startActivity, so the Triple holds the activity's category,
                    // subcategory and page as they were at the moment of the tap.
                    context.curriedCategoryData = Triple(context.category, context.subcategory, context.curriedPage)

                    // The beat travels under the "BEAT" key. This putExtra call only compiles if
                    // Beat is Serializable or Parcelable.
                    intent.putExtra("BEAT", beat)
                    context.startActivity(intent)
                }
            }
    }

    // From Adapters.14.kt FriendRequestViewHolder.bind: the inline profile tap for TopUserActivity/ProfileActivity;
    // the holder now uses FriendRequestProfileClickListener.
    fun friendRequestInlineProfileTap(beat: Creator, context: BaseActivity) {
            // Opens TopUserActivity for a top user and ProfileActivity otherwise, both with
            // profile_id under BaseActivity.ID. is_top_user!! requires the flag to be non-null; a
            // null flag throws at tap time.
            itemView.setOnClickListener{
                if (beat?.is_top_user!!){
                    val intent = Intent(context, TopUserActivity::class.java)
                    intent.putExtra(BaseActivity.ID, beat.profile_id)
                    context.startActivity(intent)
                } else {
                    val intent = Intent(context, ProfileActivity::class.java)
                    intent.putExtra(BaseActivity.ID, beat.profile_id)
                    context.startActivity(intent)
                }

            }
    }

    // From Adapters.15.kt: the view fields of its NotificationViewHolder (the same ones Adapters.NotificationViewHolder
    // declares), and the inline add/delete handlers that called BaseActivity.acceptFriend/deleteRequest, which this
    // version lacks; the holder now uses NotificationAddFriendClick and NotificationDeclineClick.
    // Notification row holder: binds one notification to its views.
    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Prints the full weekday name, the literal word at, an unpadded 12-hour hour, two-digit
         * minutes and the AM/PM marker with no space before it, as in Monday at 3:07PM. Day names
         * follow the default locale.
         */
        private val sdf = SimpleDateFormat("EEEE 'at' h:mma")

        /**
         * Each view is found once in its field initializer. timestamp reads the id date, avatar is
         * a LyfAvatar, and add and delete are Buttons, which lets the handlers disable them.
         */
        private val content = itemView.findViewById<TextView>(R.id.content)
        private val timestamp = itemView.findViewById<TextView>(R.id.date)
        private val avatar = itemView.findViewById<LyfAvatar>(R.id.avatar)
        private val actions = itemView.findViewById<LinearLayout>(R.id.actions)
        private val responseImage = itemView.findViewById<ImageView>(R.id.response_image)
        private val add = itemView.findViewById<Button>(R.id.add)
        private val delete = itemView.findViewById<Button>(R.id.delete)

        /**
         * Wires the friend request buttons to server calls. In the GenericCallback, the JSONArray
         * overload is the success path, and the JSONObject overload shows "Error connecting to
         * server". A tapped button is disabled and only enabled again in one of the two callbacks,
         * so it stays disabled until the server answers, and a double tap cannot send a second
         * request.
         */
        fun inlineFriendHandlers(beat: Notification, context: BaseActivity, iface: Interfaces.FriendRequestInterface) {
                    delete?.setOnClickListener {
                        delete?.isEnabled = false
                        context.deleteRequest(beat, object : Interfaces.GenericCallback {
                            override fun onDataCallback(data:JSONArray) {
                                delete?.isEnabled = true
                                if(iface != null) {
                                    // The status becomes 3 before requestUnfriended runs, so the
                                    // listener already sees the new status.
                                    beat.setFriendStatus(3)
                                    iface.requestUnfriended()
                                }
                            }

                            override fun onDataCallback(data: JSONObject) {
                                Toast.makeText(context, "Error connecting to server", Toast.LENGTH_SHORT).show()
                                delete?.isEnabled = true
                            }
                        })
                    }
                    add?.setOnClickListener {
                        add?.isEnabled = false
                        context.acceptFriend(beat, object : Interfaces.GenericCallback {
                            override fun onDataCallback(data:JSONArray) {
                                // Here the listener runs before the status is set to 1, so
                                // anything it reads from this notification still has the previous
                                // status. The button is re-enabled last.
                                iface.requestFriended()
                                beat.setFriendStatus(1)
                                add?.isEnabled = true
                            }

                            override fun onDataCallback(data: JSONObject) {
                                Toast.makeText(context, "Error connecting to server", Toast.LENGTH_SHORT).show()
                                add?.isEnabled = true
                            }
                        })
                    }
        }
    }

    // From Adapters.16.kt: its NotificationViewHolder constructor; the helpers moved into Adapters.NotificationViewHolder.
    class FromAdapters16 {
    /**
     * Nested inside FromAdapters16, so its full name is
     * SupersededHolderCode.FromAdapters16.NotificationViewHolder and it does not clash with the
     * class above. itemView!! throws NullPointerException for a null view before the holder is
     * constructed.
     */
    class NotificationViewHolder(itemView: View?) :
        RecyclerView.ViewHolder(itemView!!) {
    }
    }

    // From Adapters.kt DocumentViewHolder.bind: the inline tap that called BaseActivity.goToDocument, which
    // this version lacks; the holder now uses DocumentLinkClickListener.
    fun documentInlineHandler(value: Document, context: BaseActivity) {
            // Each tap passes the document bound to this row to goToDocument.
            cell?.setOnClickListener {
                context.goToDocument(value)
            }
    }

    // From Adapters.kt: the listeners of CommentReactionViewHolder that called BaseActivity.showProfileWithAccount,
    // which this version lacks; the holder now uses CommentReactionUserClickListener and CommentReactionUserRowClickListener.
    private class CommentReactionCellClickListener(
        private val baseActivity: BaseActivity,
        private val reaction: ReactionBreakdown
    ) :
        View.OnClickListener {
        /**
         * Opens the profile of the account that left this reaction. The avatar listener below does
         * exactly the same, so a tap on the cell and a tap on the avatar behave alike.
         */
        override fun onClick(view: View) {
            baseActivity.showProfileWithAccount(reaction.userAccount)
        }
    }

    private class CommentReactionAvatarClickListener(
        private val baseActivity: BaseActivity,
        private val reaction: ReactionBreakdown
    ) :
        View.OnClickListener {
        /**
         * Same action as CommentReactionCellClickListener.onClick, for taps on the avatar.
         */
        override fun onClick(view: View) {
            baseActivity.showProfileWithAccount(reaction.userAccount)
        }
    }

    // From Adapters.kt LyfSupportThreadViewHolder.bind: the inline handlers that called BaseActivity.deleteLyfSupport
    // and showChatMessages, which this version lacks; the holder now uses LyfSupportThreadOptionsLongClickListener
    // and LyfSupportThreadOpenListener.
    fun lyfSupportThreadInlineHandlers(thread: ChatThread, context: BaseActivity) {
            cell?.setOnLongClickListener {

                // A long press asks for confirmation before deleting. Yes closes the dialog and
                // then passes this thread to deleteLyfSupport; Cancel only closes it.
                MaterialAlertDialogBuilder(context)
                    .setTitle("Delete Lyf Support")
                    .setMessage("Are you sure you want to delete this Lyf Support?")
                    .setPositiveButton("Yes") { dialog, _ ->
                        dialog.dismiss()
                        if (thread != null) {
                            context.deleteLyfSupport(thread)

                        }
                    }
                    .setNegativeButton("Cancel") { _, _ ->

                    }
                    .show()
                // Returning true consumes the long press, so the click listener set below does not
                // also fire when the finger lifts.
                true
            }
            // A tap opens the messages of this thread.
            cell?.setOnClickListener {
                if (thread != null) {
                    context.showChatMessages(thread)
                }
            }
    }

    // From Adapters.kt ChatThreadViewHolder.bind: the inline handlers of its three row types (closeKeyboard declared
    // nowhere; the long press shows a "LEAVE CHAT" sheet whose confirmation deletes the chat). The holder now uses
    // OpenChatDetailListener/LongPressThreadOptionsListener (typeId 1), OpenLyfLinkDetailListener/
    // LongPressLyfLinkOptionsListener (typeId 2) and ChatThreadOpenListener/LongPressLyfSupportOptionsListener (typeId 3).
    fun chatThreadInlineHandlers(thread: ChatThread, context: BaseActivity) {
            // Chooses handlers by typeId. Types 1 and 2 open ChatDetailActivity and type 3 opens
            // LyfSupportDetailActivity; all three share the same long-press LEAVE CHAT sheet. Any
            // other typeId sets nothing, so a recycled itemView keeps the listeners of its
            // previous row.
            if(thread.typeId == 1) {
                itemView?.setOnClickListener {
                    // Click listeners already run on the UI thread, where runOnUiThread runs its
                    // block at once, so the block acts as a direct call.
                    context.runOnUiThread {
                        val i = Intent(context, ChatDetailActivity::class.java)
                        // The thread travels under THREAD_KEY. This putExtra call only compiles if
                        // ChatThread is Serializable or Parcelable.
                        i.putExtra("THREAD_KEY", thread)
                        closeKeyboard(context)
                        context.startActivity(i)
                        // Called right after startActivity, it turns off the transition animation
                        // for this screen change.
                        context.overridePendingTransition(0, 0)
                    }
                }
                itemView?.setOnLongClickListener {
                    context.runOnUiThread {
                        // The sheet is a plain Dialog styled DialogSlideAnim with the
                        // transaction_dates layout. Its view lookups are cast to nullable types,
                        // so a missing id leaves that option without a handler instead of failing.
                        val dialog = Dialog(context, R.style.DialogSlideAnim)
                        dialog.setContentView(R.layout.transaction_dates)
                        val leave = dialog.findViewById(R.id.leave) as ImageView?
                        val normal = dialog.findViewById(R.id.normal_date) as LinearLayout?
                        val red = dialog.findViewById(R.id.red_date) as LinearLayout?
                        val leaveText = dialog.findViewById(R.id.leave_text) as TextView?
                        leaveText?.let {
                            it.text = "LEAVE CHAT"
                        }
                        // Leaving takes two steps: the sheet closes, then an alert asks the user
                        // to confirm deletion.
                        leave?.setOnClickListener {
                            dialog.dismiss()
                            // ContextThemeWrapper applies AlertDialogCustom to this alert only and
                            // leaves the activity's theme unchanged.
                            val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogCustom))
                            val content = "Are you sure you want to delete this chat?"
                            builder.setTitle(R.string.app_name)
                            builder.create()
                            builder.setMessage(content)
                            builder.setPositiveButton("Yes") { dialog2, _ ->
                                dialog2.dismiss()
                                dialog.dismiss()
                                // The argument of add is evaluated only when compositeDisposable
                                // is non-null, so with a null compositeDisposable no delete
                                // request is made at all. Otherwise the subscription is kept in
                                // compositeDisposable, refreshData runs on success, and an error
                                // only prints a stack trace. userManager!! throws if userManager
                                // is null.
                                context.compositeDisposable?.add(context.userManager!!.deleteThread(thread)
                                    .subscribe({ context.refreshData() }, { it.printStackTrace() }))
                            }
                            builder.setNegativeButton("No") { dialog2, _ ->
                                dialog2.dismiss()
                            }
                            builder.show()
                        }
                        // The other two options only close the sheet.
                        red?.setOnClickListener {
                            dialog.dismiss()
                        }
                        normal?.setOnClickListener {
                            dialog.dismiss()
                        }
                        // Pins the sheet to the bottom edge at full width by rewriting the
                        // window's layout parameters before show.
                        val window = dialog.window
                        if (window != null) {
                            val wlp: WindowManager.LayoutParams = window.attributes
                            wlp.gravity = Gravity.BOTTOM
                            wlp.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                            window.attributes = wlp
                        }
                        // Both Back and a tap outside close the sheet.
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        dialog.show()
                    }
                    // Returning true consumes the long press, so no click fires when the finger
                    // lifts after the sheet opens.
                    true
                }
            }
            else if(thread.typeId == 2) {
                // typeId 2 repeats typeId 1 exactly, with the same detail screen, extra and sheet,
                // so a change to one must be copied to the other.
                itemView?.setOnClickListener {
                    context.runOnUiThread {
                        val i = Intent(context, ChatDetailActivity::class.java)
                        i.putExtra("THREAD_KEY", thread)
                        closeKeyboard(context)
                        context.startActivity(i)
                        context.overridePendingTransition(0, 0)
                    }
                }
                // Same sheet and delete path as typeId 1.
                itemView?.setOnLongClickListener {
                    context.runOnUiThread {
                        val dialog = Dialog(context, R.style.DialogSlideAnim)
                        dialog.setContentView(R.layout.transaction_dates)
                        val leave = dialog.findViewById(R.id.leave) as ImageView?
                        val normal = dialog.findViewById(R.id.normal_date) as LinearLayout?
                        val red = dialog.findViewById(R.id.red_date) as LinearLayout?
                        val leaveText = dialog.findViewById(R.id.leave_text) as TextView?
                        leaveText?.let {
                            it.text = "LEAVE CHAT"
                        }
                        leave?.setOnClickListener {
                            dialog.dismiss()
                            val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogCustom))
                            val content = "Are you sure you want to delete this chat?"
                            builder.setTitle(R.string.app_name)
                            builder.create()
                            builder.setMessage(content)
                            builder.setPositiveButton("Yes") { dialog2, _ ->
                                dialog2.dismiss()
                                dialog.dismiss()
                                // Same as typeId 1: with a null compositeDisposable, no delete
                                // request is made.
                                context.compositeDisposable?.add(context.userManager!!.deleteThread(thread)
                                    .subscribe({ context.refreshData() }, { it.printStackTrace() }))
                            }
                            builder.setNegativeButton("No") { dialog2, _ ->
                                dialog2.dismiss()
                            }
                            builder.show()
                        }
                        red?.setOnClickListener {
                            dialog.dismiss()
                        }
                        normal?.setOnClickListener {
                            dialog.dismiss()
                        }
                        val window = dialog.window
                        if (window != null) {
                            val wlp: WindowManager.LayoutParams = window.attributes
                            wlp.gravity = Gravity.BOTTOM
                            wlp.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                            window.attributes = wlp
                        }
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        dialog.show()
                    }
                    true
                }
            }
            else if(thread.typeId == 3) {
                // typeId 3 uses the same long-press sheet and sets it before its tap handler.
                itemView?.setOnLongClickListener {
                    context.runOnUiThread {
                        val dialog = Dialog(context, R.style.DialogSlideAnim)
                        dialog.setContentView(R.layout.transaction_dates)
                        val leave = dialog.findViewById(R.id.leave) as ImageView?
                        val normal = dialog.findViewById(R.id.normal_date) as LinearLayout?
                        val red = dialog.findViewById(R.id.red_date) as LinearLayout?
                        val leaveText = dialog.findViewById(R.id.leave_text) as TextView?
                        leaveText?.let {
                            it.text = "LEAVE CHAT"
                        }
                        leave?.setOnClickListener {
                            dialog.dismiss()
                            val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogCustom))
                            val content = "Are you sure you want to delete this chat?"
                            builder.setTitle(R.string.app_name)
                            builder.create()
                            builder.setMessage(content)
                            builder.setPositiveButton("Yes") { dialog2, _ ->
                                dialog2.dismiss()
                                dialog.dismiss()
                                // Same delete path as the other two types, including the case of a
                                // null compositeDisposable.
                                context.compositeDisposable?.add(context.userManager!!.deleteThread(thread)
                                    .subscribe({ context.refreshData() }, { it.printStackTrace() }))
                            }
                            builder.setNegativeButton("No") { dialog2, _ ->
                                dialog2.dismiss()
                            }
                            builder.show()
                        }
                        red?.setOnClickListener {
                            dialog.dismiss()
                        }
                        normal?.setOnClickListener {
                            dialog.dismiss()
                        }
                        val window = dialog.window
                        if (window != null) {
                            val wlp: WindowManager.LayoutParams = window.attributes
                            wlp.gravity = Gravity.BOTTOM
                            wlp.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                            window.attributes = wlp
                        }
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        dialog.show()
                    }
                    true
                }
                // Unlike types 1 and 2, this tap starts LyfSupportDetailActivity directly, without
                // runOnUiThread or the keyboard call. It still passes THREAD_KEY and turns off the
                // transition animation.
                itemView?.setOnClickListener {
                    val i = Intent(context, LyfSupportDetailActivity::class.java)
                    i.putExtra("THREAD_KEY", thread)
                    context.startActivity(i)
                    context.overridePendingTransition(0, 0)
                }
            }
    }

    // From Adapters.kt DraftViewHolder.bind: the inline handlers that called BaseActivity.reloadPost, reloadPostPostUpdated,
    // editPoster, savePost, BeatDetailActivity.draftClicked and deletePostDraft, which this version lacks, with the
    // draft fields postId/parentId that DraftEntity does not have; the holder now uses DraftEditClickListener and
    // DraftDeleteLongClickListener.
    fun draftInlineHandlers(draft: DraftEntity, beat : Beat, context : BaseActivity, editPost: Boolean) {
                // A tap has three outcomes. In edit mode, a draft with a postId edits that post or
                // comment, and a draft without one goes to savePost with its parentId. Outside
                // edit mode, only a BeatDetailActivity host reacts, passing the text, beat and
                // draft to draftClicked.
                cell?.setOnClickListener {
                    if (editPost){
                        if (draft.postId != null){
                            // For example, a null parentId gives "Are you sure you want to update
                            // the post?", and a parentId of 7 gives the same question ending in
                            // "comment?".
                            val title = "Are you sure you want to update the "+if (draft.parentId == null) "post?" else "comment?"
                            val body = draft.text.orEmpty()
                            // editLyfPostDialogText is filled with two arguments in order, the
                            // question and then the body. A string with more placeholders than
                            // that throws MissingFormatArgumentException.
                            val text = context.getString(R.string.editLyfPostDialogText).format(title,body)
                            // Only a top-level post with a non-zero id also reloads and sets
                            // reloadPostPostUpdated. For example, postId 42 with a null parentId
                            // takes this branch, while postId 42 with parentId 7, or postId 0,
                            // goes straight to editPoster.
                            if (draft.postId != 0 && draft.parentId == null){
                                context.reloadPost(draft.postId)
                                context.reloadPostPostUpdated = true
                                context.editPoster(draft.parentId, draft.postId,body,text)
                            } else {
                                // Edits without the reload step, passing the same draft values by
                                // name.
                                context.editPoster(inReplyToId = draft.parentId, postId = draft.postId, text = body, lyfDialogText = text)

                            }
                        } else{
                            context.savePost(draft.text.orEmpty(), draft.parentId)
                        }
                    } else{
                        // Outside edit mode only a BeatDetailActivity host does anything; in any
                        // other activity the tap is ignored.
                        if (context is BeatDetailActivity){
                            context.draftClicked(draft.text.orEmpty(), beat, draft)
                        }
                    }
                }

                // A long press deletes the draft at once, with no confirmation. It returns true,
                // so the tap handler above does not also run.
                cell?.setOnLongClickListener {
                    context.deletePostDraft(draft)
                    true
                }
    }
}
