package com.velredex.android.Utility

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.pgreze.reactions.PopupGravity
import com.github.pgreze.reactions.ReactionsConfig
import com.github.pgreze.reactions.ReactionsConfigBuilder
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.Post
import com.velredex.android.Fragments.BottomSheet.PostOptionsBottomSheet
import com.velredex.android.Fragments.BottomSheet.ViewerPostOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Views.CustomReactionPopup
import com.makeramen.roundedimageview.RoundedImageView
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import kotlin.jvm.internal.Ref
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Weeks

/**
 * Only groups nested holder classes. BeatPostViewHolder is nested, not inner, so it needs no
 * Adapters instance.
 */
class Adapters {

    // Fills a beat post row with its author, date, text, attachments, reactions and
    // up to two preview comments.
    class BeatPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var  beatBar: ConstraintLayout? = null
        private var  beatTitle: TextView? = null
        private var  beatPrivacy: ImageView? = null
        private var  beatImage: ImageView? = null

        private var  profile: LyfAvatar? = null
        private var  displayName: TextView? = null
        private var  date: TextView? = null
        private var  moreOptions: ImageView? = null

        private var  text: TextView? = null

        private var  singleImage: RoundedImageView? = null
        private var  photoRoll: HorizontalScrollView? = null
        private var  photoHolder: LinearLayout? = null

        private var  videoOverlay: ConstraintLayout? = null
        private var  videoSource: ImageView? = null

        private var  HyperlinkContainer: ConstraintLayout? = null
        private var  HyperlinkImage: ImageView? = null
        private var  HyperlinkTitle: TextView? = null
        private var  HyperlinkDesc: TextView? = null

        internal var  touchArea: ConstraintLayout? = null
        internal var  responseBar: ConstraintLayout? = null

        private var  responseContainer: LinearLayout? = null
        internal var  reactCount: TextView? = null
        internal var  commentCount: TextView? = null

        private var  react1Image: ImageView? = null
        private var  react2Image: ImageView? = null
        private var  react3Image: ImageView? = null
        private var  react4Image: ImageView? = null
        private var  react5Image: ImageView? = null

        private var  support: LinearLayout? = null
        internal var  currentSupportResponse: ImageView? = null
        internal var  currentSupportText: TextView? = null

        private var  comment: LinearLayout? = null
        private var  share: LinearLayout? = null

        private var  commentPreviewCount: TextView? = null
        private var  commentPreviewLayout: ConstraintLayout? = null
        private var  commentViewAll: TextView? = null
        private var  comment1Container: ConstraintLayout? = null
        private var  comment2Container: ConstraintLayout? = null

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
         * Month-day-two-digit-year pattern in the device's default locale and time zone. Used only
         * for dates 30 or more days from now.
         */
        private var  simpleDateFormat: SimpleDateFormat = SimpleDateFormat("MM-dd-yy")

        /**
         * Read during bind for the options button's visibility, and again when the sheet is
         * opened. A change after bind affects which sheet opens but not the visibility already
         * set.
         */
        var  isOwner: Boolean = false
        /**
         * Must be assigned before any reaction can fire. The reaction popup and the comment
         * agree/disagree taps call it, and reading it while unset throws
         * UninitializedPropertyAccessException.
         */
        lateinit var  responseIface: Interfaces.ReactionInterface

        /**
         * Every view is looked up once per holder. A view missing from the layout leaves its field
         * null: ?. calls then skip it, but the places that use !! throw.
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

            commentPreviewLayout = itemView.findViewById(R.id.commentPreviewLayout)
            commentViewAll = itemView.findViewById(R.id.commentViewAll)
            comment1Container = itemView.findViewById(R.id.comment1Container)
            comment2Container = itemView.findViewById(R.id.comment2Container)
            commentPreviewCount = itemView.findViewById(R.id.commentPreviewCount)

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

        /**
         * Silences the lint warning for the literal strings passed to setText in this method.
         */
        @SuppressLint("SetTextI18n")
        fun bind(post: Post, beat: Beat?, context: BaseActivity)
        {
            // profile must exist in the layout; the !! throws otherwise. A null creator or avatar
            // URL is still passed through to loadImage.
            profile!!.loadImage(post?.creator?.avatarUrl)

            val targetDate = DateTime(post.createdDate)
            val currentDate = DateTime.now()

            // Days.daysBetween(now, created) is negative for a past date, so every branch compares
            // absolute values. A date in the future formats the same way as one equally far in the
            // past.
            val daysBetween = Days.daysBetween(currentDate, targetDate)
            // Thresholds run from largest to smallest, and each count is whole and truncated. 45
            // days shows the month-day-year form, 20 days "2w", 5 days "5d", 1 day "1 Day Ago", 23
            // hours "23h", 1 hour "1 Hour Ago", 12 minutes "12m", and anything under 5 minutes
            // "Just Now".
            if (Math.abs(daysBetween.days) >= 30)
            {
                //date older than 30 days
                date?.setText(simpleDateFormat.format(Date(post.createdDate)))
            }
            else if (Math.abs(Days.daysBetween(currentDate, targetDate).days) >= 14)
            {
                // Reached only with 14 to 29 whole days, so 20 days gives "2w" and 28 days gives
                // "4w".
                val weeksBetween = Weeks.weeksBetween(currentDate, targetDate)

                if (Math.abs(weeksBetween.weeks) > 1)
                {
                    //weeks in plural
                    date?.setText(String.format("%sw", Math.abs(weeksBetween.weeks)))
                }
                else
                {
                    //weeks in singular
                    date?.setText(String.format("%s Week Ago", Math.abs(weeksBetween.weeks)))
                }
            }
            else if (Math.abs(Days.daysBetween(currentDate, targetDate).days) >= 1)
            {
                val daysBetween = Days.daysBetween(currentDate, targetDate)

                if (Math.abs(daysBetween.days) > 1)
                {
                    //days in plural
                    date?.setText(String.format("%sd", Math.abs(daysBetween.days)))
                }
                else
                {
                    //days in singular
                    date?.setText(String.format("%s Day Ago", Math.abs(daysBetween.days)))
                }
            }
            else if (Math.abs(Hours.hoursBetween(currentDate, targetDate).hours) >= 1)
            {
                val hoursBetween = Hours.hoursBetween(currentDate, targetDate)
                if (Math.abs(hoursBetween.hours) > 1)
                {
                    //hours in plural
                    date?.setText(String.format("%sh", Math.abs(hoursBetween.hours)))
                }
                else
                {
                    //hours in singular
                    date?.setText(String.format("%s Hour Ago", Math.abs(hoursBetween.hours)))
                }
            }
            else if (Math.abs(Minutes.minutesBetween(currentDate, targetDate).minutes) >= 5)
            {
                val minutesBetween = Minutes.minutesBetween(currentDate, targetDate)
                date?.setText(String.format("%sm", Math.abs(minutesBetween.minutes)))

            }
            else /* Math.abs(Minutes.minutesBetween(currentDate, targetDate).minutes) < 5 */
            {
                date?.setText("Just Now")
            }

            if (post.text != null && !post.text.isEmpty() && post.text.length > 240)
            {
                val text = SpannableStringBuilder()
                // Keeps the first 237 characters so that, with the three dots, the preview is 240
                // characters long. A 300-character post shows characters 0 to 236, then "... ",
                // then "View More".
                val cut = String.format("%s... ", post.text.subSequence(0, 237))
                val longText = SpannableString(cut)

                val viewMore = SpannableString("View More")

                val color = context.getColor(R.color.bright_mint)
                viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                text.append(longText)
                text.append(viewMore)

                this.text?.setText(text, TextView.BufferType.SPANNABLE)
                // Long text always starts collapsed on bind. The tap handler below reads and flips
                // this flag.
                post.isExpanded = false
            }
            else
            {
                this.text?.setText(post.text)
            }

            // A tap toggles between the 237-character preview with "View More" and the full text
            // with "View Less". isExpanded lives on the post, so the toggle state follows the post
            // rather than this row.
            this.text?.setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(view: View?)
                {
                    // The 240 and 237 limits also appear in the first render above, so change them
                    // in both places together. Text of 240 characters or fewer makes a tap do
                    // nothing.
                    if (post.text.length > 240)
                    {
                        if (post.isExpanded)
                        {
                            val text = SpannableStringBuilder()
                            val cutText = String.format("%s... ", post.text.subSequence(0, 237))
                            val longText = SpannableString(cutText)

                            val viewMore = SpannableString("View More")
                            val color = context.getColor(R.color.bright_mint)
                            viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                            text.append(longText)
                            text.append(viewMore)

                            this@BeatPostViewHolder.text?.setText(text, TextView.BufferType.SPANNABLE)
                            post.isExpanded = false
                        }
                        else
                        {
                            val text = SpannableStringBuilder()
                            // The full text, then one space, then "View Less".
                            val cutText = String.format("%s ", post.text)
                            val longText = SpannableString(cutText)

                            val viewMore = SpannableString("View Less")
                            val color = context.getColor(R.color.bright_mint)
                            viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                            text.append(longText)
                            text.append(viewMore)

                            this@BeatPostViewHolder.text?.setText(text, TextView.BufferType.SPANNABLE)
                            post.isExpanded = true
                        }
                    }
                }
            })

            // LinkMovementMethod lets any ClickableSpan inside the comment text react to taps.
            // Without it such spans are drawn but ignore touches.
            comment1Text?.setMovementMethod(LinkMovementMethod.getInstance())
            comment1Text?.setLinkTextColor(ContextCompat.getColor(context!!, R.color.bright_mint))
            comment2Text?.setMovementMethod(LinkMovementMethod.getInstance())
            comment2Text?.setLinkTextColor(ContextCompat.getColor(context!!, R.color.bright_mint))

            if (post.beat != null)
            {
                beatBar?.visibility = View.VISIBLE
                beatTitle?.setText(post.beat.name)

                Glide.with(context)
                        .load(post.beat.bannerUrl)
                        .into(beatImage!!)

                val privacyId = post.beat.permissionTypeId

                if (privacyId != null)
                {
                    // Type 1 with anonymousAvatarId 0 shows the public icon; any other avatar id,
                    // or none, shows the anonymous icon. Type 2 shows the private icon. Any other
                    // type, or a null type, loads no icon here.
                    if (privacyId == 1)
                    {
                        val anon = post.beat.anonymousAvatarId

                        if (anon != null)
                        {
                            if (anon == 0)
                            {
                                Glide.with(context)
                                        .load(R.drawable.public_post)
                                        .into(beatPrivacy!!)
                            }
                            else
                            {
                                Glide.with(context)
                                        .load(R.drawable.anonymous_post)
                                        .into(beatPrivacy!!)
                            }
                        }
                        else
                        {
                            Glide.with(context)
                                    .load(R.drawable.anonymous_post)
                                    .into(beatPrivacy!!)
                        }

                    }
                    else if (privacyId == 2)
                    {
                        Glide.with(context)
                                .load(R.drawable.private_post)
                                .into(beatPrivacy!!)
                    }
                }

                beatBar?.setOnClickListener(BeatBarClickListener(context, post))
            }
            else
            {
                beatBar?.visibility = View.GONE
            }

            // Hides the text view for null or empty text so it takes no space.
            if (post.text == null || post.text.isEmpty())
            {
                text?.visibility = View.GONE
            }
            else
            {
                text?.visibility = View.VISIBLE
            }

            // Anonymous creators show the anonymous string resource instead of a name, and the
            // click listener is cleared so a recycled row cannot keep a previous post's profile
            // click.
            if (post.creator?.anonymousFlag == 1)
            {
                displayName?.setText(context.getString(R.string.privacy_anonymous))
                displayName?.setOnClickListener(null)
            }
            else
            {
                displayName?.setText(post?.creator?.displayName)
                displayName?.setOnClickListener(DisplayNameClickListener(context, post))
            }

            // The options button shows for everyone except an owner whose beat has a statusId
            // above 1. For an owner, beat must not be null here, or the !! throws.
            if (isOwner)
            {
                moreOptions?.visibility = View.VISIBLE

                if (beat?.statusId!! > 1)
                {
                    moreOptions?.visibility = View.GONE
                }
            }
            else
            {
                moreOptions?.visibility = View.VISIBLE
            }

            // shared with the touch listener, which keeps reading and updating it
            val totalReaction = Ref.IntRef()
            // Starts from zero on every bind, so the total covers only this post's entries.
            totalReaction.element = 0

            // All five icons are hidden first, so a recycled row shows only the types present in
            // this post.
            react1Image?.visibility = View.GONE
            react2Image?.visibility = View.GONE
            react3Image?.visibility = View.GONE
            react4Image?.visibility = View.GONE
            react5Image?.visibility = View.GONE

            // Only entries with a positive count add to the total and reveal an icon. A typeId
            // outside 1 to 5 still adds to the total but shows no icon. Example: count 3 for type
            // 1 and count 2 for type 4 give a total of 5, with icons 1 and 4 shown.
            for (react in post.support)
            {
                if (react.count > 0)
                {
                    totalReaction.element += react.count

                    when (react.typeId)
                    {
                        1 -> react1Image?.visibility = View.VISIBLE
                        2 -> react2Image?.visibility = View.VISIBLE
                        3 -> react3Image?.visibility = View.VISIBLE
                        4 -> react4Image?.visibility = View.VISIBLE
                        5 -> react5Image?.visibility = View.VISIBLE
                    }
                }
            }

            // The bar appears when there is at least one reaction or one comment. The container
            // click listener is set only in that case.
            if (totalReaction.element > 0 || post.commentCount > 0)
            {
                responseContainer?.setOnClickListener(ResponseClickListener(post, context))

                responseBar?.visibility = View.VISIBLE

                // 0 comments gives an empty label, 1 gives "1 Comment" and 3 gives "3 Comments".
                commentCount?.text = if(post.commentCount != 0) String.format("%s Comment%s", post.commentCount, if (post.commentCount > 1) "s" else "") else ""
                // A zero total shows an empty label rather than "0".
                reactCount?.text = if(totalReaction.element != 0) totalReaction.element.toString() else ""
            }
            else
            {
                responseBar?.visibility = View.GONE
            }

            // 0 shows the neutral "Support" prompt in the disabled colour, and 1 to 5 show the
            // matching reaction icon, label and colour. Any other value changes neither the icon
            // nor the label.
            when (post.supportTypeId)
            {
                0 -> {

                    Glide.with(context)
                            .load(R.drawable.support_prompt)
                            .into(currentSupportResponse!!)

                    currentSupportText?.text = "Support"
                    currentSupportText?.setTextColor(ContextCompat.getColor(context!!, R.color.disabled_button_text))
                }
                //SUPPORT YOU
                1 -> {
                    Glide.with(context)
                            .load(R.drawable.react_1_support)
                            .into(currentSupportResponse!!)

                    currentSupportText?.text = "I Support You"
                    currentSupportText?.setTextColor(ContextCompat.getColor(context!!, R.color.another_mint_color))
                }
                //STAY STRONG
                2 -> {
                    Glide.with(context)
                            .load(R.drawable.react_2_strength)
                            .into(currentSupportResponse!!)

                    currentSupportText?.text = "Stay Strong"
                    currentSupportText?.setTextColor(ContextCompat.getColor(context!!, R.color.react_orange))
                }
                //INSPIRE YOU
                3 -> {
                    Glide.with(context)
                            .load(R.drawable.react_3_inspire2)
                            .into(currentSupportResponse!!)

                    currentSupportText?.text = "Inspired"
                    currentSupportText?.setTextColor(ContextCompat.getColor(context!!, R.color.react_inspire))
                }
                //RESPECT YOU
                4 -> {
                    Glide.with(context)
                            .load(R.drawable.react_4_respect)
                            .into(currentSupportResponse!!)

                    currentSupportText?.text = "Respect"
                    currentSupportText?.setTextColor(ContextCompat.getColor(context!!, R.color.react_respect))
                }
                //I RELATE
                5 -> {
                    Glide.with(context)
                            .load(R.drawable.react_5_relate)
                            .into(currentSupportResponse!!)

                    currentSupportText?.text = "I Relate"
                    currentSupportText?.setTextColor(ContextCompat.getColor(context!!, R.color.react_relate))
                }
            }

            // Reset on every bind because a link attachment below raises it to 300dp. Without the
            // reset, a recycled row would keep that width.
            text?.minWidth = 0
            // Hidden by default. Only a single link attachment with a non-empty name shows it
            // again.
            HyperlinkContainer?.visibility = View.GONE
            // No attachments hides all media, one uses the single-image view, and two or more
            // build a horizontal roll.
            when (post.attachments.size)
            {
                0 -> {
                    singleImage?.visibility = View.GONE
                    photoRoll?.visibility = View.GONE
                    videoOverlay?.visibility = View.GONE
                }
                1 -> {
                    singleImage?.visibility = View.VISIBLE
                    photoRoll?.visibility = View.GONE

                    // Type 1 loads the image itself. Types 2, 3 and 4 load the thumbnail with a
                    // badge over it (lyf_logo_white, YouTube or Vimeo), and type 6 shows a link
                    // card. Any other type leaves singleImage visible with no new image loaded.
                    when (post.attachments[0].typeId)
                    {
                        1 -> {
                            videoOverlay?.visibility = View.GONE

                            Glide.with(context)
                                    .load(post.attachments[0].url)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                        2 -> {
                            videoOverlay?.visibility = View.VISIBLE

                            Glide.with(context)
                                    .load(R.drawable.lyf_logo_white)
                                    .into(videoSource!!)

                            Glide.with(context)
                                    .load(post.attachments[0].thumbnailUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                        3 -> {
                            videoOverlay?.visibility = View.VISIBLE

                            Glide.with(context)
                                    .load(R.drawable.youtube)
                                    .into(videoSource!!)

                            Glide.with(context)
                                    .load(post.attachments[0].thumbnailUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                        4 -> {
                            videoOverlay?.visibility = View.VISIBLE

                            Glide.with(context)
                                    .load(R.drawable.vimeo)
                                    .into(videoSource!!)

                            Glide.with(context)
                                    .load(post.attachments[0].thumbnailUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                        6 -> {
                            videoOverlay?.visibility = View.GONE
                            // The card is shown only when the link has a name. The title,
                            // description, thumbnail and minimum width are still set either way.
                            if (post.attachments[0].name != null && !post.attachments[0].name.isEmpty())
                            {
                                HyperlinkContainer?.visibility = View.VISIBLE
                            }

                            // Widens the text to at least 300dp alongside the link card. The reset
                            // above undoes this on the next bind.
                            text?.minWidth=  Util.convertDpToPixel(300f, context)
                            HyperlinkTitle?.text = post.attachments[0].name
                            HyperlinkDesc?.text = post.attachments[0].description

                            Glide.with(context)
                                    .load(post.attachments[0].thumbnailUrl)
                                    .into(HyperlinkImage!!)

                            // The link card takes the place of the image views, so both are hidden
                            // even though this branch made singleImage visible above.
                            singleImage?.visibility = View.GONE
                            photoRoll?.visibility = View.GONE

                            HyperlinkContainer?.setOnClickListener(HyperlinkClickListener(post, context))
                        }
                    }

                    singleImage?.setOnClickListener(SingleImageClickListener(context, post))
                    videoOverlay?.setOnClickListener(VideoOverlayClickListener(context, post))
                }
                else -> {

                    val rollHeight =  Util.convertDpToPixel(160f, context); //convert dp to px
                    val rollMargin =  Util.convertDpToPixel(8f, context); //convert dp to px

                    videoOverlay?.visibility = View.GONE
                    photoRoll?.isNestedScrollingEnabled = false
                    singleImage?.visibility = View.GONE
                    photoRoll?.visibility = View.VISIBLE

                    // A recycled row may still hold previews from an earlier post. Clearing first
                    // keeps them from adding up.
                    photoHolder?.removeAllViews()

                    // One PhotoRollAttachment per attachment, in list order, each opening its own
                    // attachment when tapped.
                    for (attachment: Attachment in post.attachments)
                    {
                        val preview: View = PhotoRollAttachment(context);
                        (preview as PhotoRollAttachment).setAttachment(attachment)

                        photoHolder?.addView(preview)

                        preview.setOnClickListener(AttachmentClickListener(context, attachment, post))
                    }
                }
            }

            var popupComing: Boolean = false

            // Three reactions are offered, in an order the index handling below relies on: index 0
            // becomes type 1, index 1 type 2, and index 2 type 3. These are the same type ids the
            // supportTypeId branch above maps to these three drawables.
            val config: ReactionsConfig = ReactionsConfigBuilder(context)
                    .withReactions(intArrayOf(
                            R.drawable.react_1_support,
                            R.drawable.react_2_strength,
                            R.drawable.react_3_inspire2),
                            ImageView.ScaleType.FIT_XY)
                    .withReactionTexts(R.array.popup_reactions)
                    .withTextSize(14f)
                    .withPopupGravity(PopupGravity.DEFAULT)
                    .withPopupColor(context.getColor(R.color.trans_mint))
                    .withPopupMargin( Util.convertDpToPixel(8f, context))
                    .withHorizontalMargin( Util.convertDpToPixel(16f, context))
                    .build()

            // -1 only clears popupComing. Indices 0 to 2 send index + 1 to responseIface and clear
            // it. Any other index returns false and sends nothing.
            CustomReactionPopup(context, config) { reaction: Int ->
                when (reaction) {
                    -1 -> {
                        popupComing = false
                        true
                    }

                    0 -> {
                        responseIface.reactToPost(reaction+1, post)

                        popupComing = false
                        true
                    }

                    1 -> {
                        responseIface.reactToPost(reaction+1, post)

                        popupComing = false
                        true
                    }

                    2 -> {
                        responseIface.reactToPost(reaction+1, post)

                        popupComing = false
                        true
                    }

                    else -> false
                }
            }

            // touch state shared with the touch listener across touch events
            val touchStartTime = Ref.ObjectRef<Long?>()
            touchStartTime.element = null
            val touchSteps = Ref.IntRef()
            touchSteps.element = 0
            val touchMoved = Ref.BooleanRef()
            touchMoved.element = false

            // The listener gets the same ref objects as the reaction total, so what it writes is
            // seen by later touch events during this bind. Each new bind creates fresh refs.
            touchArea?.setOnTouchListener(TouchAreaListener(this, post, beat, touchMoved, touchStartTime, context, totalReaction, touchSteps))

            commentViewAll?.setOnClickListener(CommentViewAllListener(context, post, beat))
            commentCount?.setOnClickListener(CommentCountClickListener(context, post, beat))
            comment?.setOnClickListener(CommentClickListener(context, post, beat))
            share?.setOnClickListener(ShareClickListener(post, beat, context))

            // Owners get PostOptionsBottomSheet and everyone else gets
            // ViewerPostOptionsBottomSheet. isOwner is read at tap time, and beat must not be null
            // then, or the !! throws.
            moreOptions?.setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(view: View)
                {
                    if (isOwner)
                    {
                        val postOptionsBottomSheet: PostOptionsBottomSheet = PostOptionsBottomSheet.newInstance(post, beat!!, context)
                        postOptionsBottomSheet?.show(context.supportFragmentManager, postOptionsBottomSheet.getTag())
                        context.forcePendingTx()
                    }
                    else
                    {
                        val postOptionsBottomSheet: ViewerPostOptionsBottomSheet = ViewerPostOptionsBottomSheet.newInstance(post, beat!!, context)
                        postOptionsBottomSheet?.show(context.supportFragmentManager, postOptionsBottomSheet.getTag())
                        context.forcePendingTx()
                    }
                }
            })

            if (itemView != null)
            {
                // Long press plays a sound and opens the same sheet as the options button. It
                // returns true so the press is consumed and no click follows. This path has no
                // statusId check, so it also opens the sheet when the options button is hidden.
                itemView.setOnLongClickListener(object : View.OnLongClickListener
                {
                    override fun onLongClick(view: View): Boolean
                    {
                        val audio = AudioManager.getInstance(context);
                        audio?.playSound(R.raw.ui_longhold);

                        if (isOwner)
                        {
                            val postOptionsBottomSheet: PostOptionsBottomSheet = PostOptionsBottomSheet.newInstance(post, beat!!, context)
                            postOptionsBottomSheet?.show(context.supportFragmentManager, postOptionsBottomSheet.getTag())
                            context.forcePendingTx()
                        }
                        else
                        {
                            val postOptionsBottomSheet: ViewerPostOptionsBottomSheet = ViewerPostOptionsBottomSheet.newInstance(post, beat!!, context)
                            postOptionsBottomSheet?.show(context.supportFragmentManager, postOptionsBottomSheet.getTag())
                            context.forcePendingTx()
                        }

                        return true
                    }
                })
            }
            itemView.setOnClickListener(ItemClickListener(context, post))

            // Shown only when the post has more than two comments in total, more than the two
            // preview slots can hold. It uses commentCount, not the size of the loaded list.
            if (post.comments != null && post.commentCount > 2)
            {
                //show view all button
                commentViewAll?.visibility = View.VISIBLE
            }
            else
            {
                commentViewAll?.visibility = View.GONE
            }

            if (post.comments != null)
            {
                val comments = post.comments
                // Reverses the list in place, so comments[0] is the entry that was last before
                // this call and comments[1] the one before it. With a single comment the reverse
                // changes nothing.
                Collections.reverse(comments);
                // No comments hides the preview block, one comment fills only the first slot, and
                // any larger list fills two slots. Entries past index 1 are not shown.
                when (comments.size)
                {
                    0 -> {
                        commentPreviewLayout?.visibility = View.GONE
                        commentPreviewCount?.visibility = View.GONE
                        comment1Container?.visibility = View.GONE
                        comment2Container?.visibility = View.GONE
                    }
                    1 -> {
                        val comment1: Comment = comments[0]
                        comment1BreakdownPrompt?.setOnClickListener(Comment1BreakdownListener(comment1, context))

                        // The "2 of N" counter applies only when both slots are filled.
                        commentPreviewCount?.visibility = View.GONE
                        commentPreviewLayout?.visibility = View.VISIBLE

                        comment1Container?.visibility = View.VISIBLE
                        comment2Container?.visibility = View.GONE

                        comment1ReplyPrompt?.setOnClickListener(Comment1ReplyListener(context, post, beat, comment1))

                        // The sound plays on every tap, but the reaction is sent only while
                        // beat.statusId is 1, and beat must not be null at tap time. Agree sends
                        // type 1 and disagree sends type 2, the same ids reactionTypeId uses below
                        // to bold a prompt.
                        comment1AgreePrompt?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View)
                            {
                                val audio = AudioManager.getInstance(context);
                                audio?.playSound(R.raw.action_positive);

                                if (beat?.statusId!! == 1)
                                {
                                    responseIface.reactToComment(1, comment1)
                                }
                            }
                        })

                        comment1DisagreePrompt?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View)
                            {
                                val audio = AudioManager.getInstance(context);
                                audio?.playSound(R.raw.action_negative);

                                if (beat?.statusId!! == 1)
                                {
                                    responseIface.reactToComment(2, comment1)
                                }
                            }
                        })

                        // 1 bolds agree, 2 bolds disagree, and any other value leaves both prompts
                        // normal. Both prompts are set on every bind.
                        when (comment1.reactionTypeId)
                        {
                            0 -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                            1 -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.BOLD)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                            2 -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.BOLD)
                            }
                            else -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                        }

                        // comment1Avatar must exist in the layout; the !! throws otherwise.
                        comment1Avatar!!.loadImage(comment1.creator?.avatarUrl)

                        comment1DisplayName?.text = comment1.creator?.displayName

                        // Same relative-date rules as the post date above.
                        val targetDate = DateTime(comment1.createdDate)
                        val currentDate = DateTime.now()

                        val daysBetween = Days.daysBetween(currentDate, targetDate)
                        if (Math.abs(daysBetween.days) >= 30)
                        {
                            //date older than 30 days
                            comment1Date?.setText(simpleDateFormat.format(Date(comment1.createdDate)))
                        }
                        else if (Math.abs(Days.daysBetween(currentDate, targetDate).days) >= 14)
                        {
                            val weeksBetween = Weeks.weeksBetween(currentDate, targetDate)

                            if (Math.abs(weeksBetween.weeks) > 1)
                            {
                                //weeks in plural
                                comment1Date?.setText(String.format("%sw", Math.abs(weeksBetween.weeks)))
                            }
                            else
                            {
                                //weeks in singular
                                comment1Date?.setText(String.format("%s Week Ago", Math.abs(weeksBetween.weeks)))
                            }
                        }
                        else if (Math.abs(Days.daysBetween(currentDate, targetDate).days) >= 1)
                        {
                            val daysBetween = Days.daysBetween(currentDate, targetDate)

                            if (Math.abs(daysBetween.days) > 1)
                            {
                                //days in plural
                                comment1Date?.setText(String.format("%sd", Math.abs(daysBetween.days)))
                            }
                            else
                            {
                                //days in singular
                                comment1Date?.setText(String.format("%s Day Ago", Math.abs(daysBetween.days)))
                            }
                        }
                        else if (Math.abs(Hours.hoursBetween(currentDate, targetDate).hours) >= 1)
                        {
                            val hoursBetween = Hours.hoursBetween(currentDate, targetDate)
                            if (Math.abs(hoursBetween.hours) > 1)
                            {
                                //hours in plural
                                comment1Date?.setText(String.format("%sh", Math.abs(hoursBetween.hours)))
                            }
                            else
                            {
                                //hours in singular
                                comment1Date?.setText(String.format("%s Hour Ago", Math.abs(hoursBetween.hours)))
                            }
                        }
                        else if (Math.abs(Minutes.minutesBetween(currentDate, targetDate).minutes) >= 5)
                        {
                            val minutesBetween = Minutes.minutesBetween(currentDate, targetDate)
                            comment1Date?.setText(String.format("%sm", Math.abs(minutesBetween.minutes)))

                        }
                        else /* Math.abs(Minutes.minutesBetween(currentDate, targetDate).minutes) < 5 */
                        {
                            comment1Date?.setText("Just Now")
                        }

                        val text: String = comment1.text
                        // Splits on single spaces only, so two spaces in a row give an empty word
                        // that is written back as a lone space. Every word is written back with
                        // one trailing space, so the built text always ends in a space.
                        val msgArray: List<String> = text.split(" ")
                        val msgBuilder = SpannableStringBuilder()

                        // Each word is checked against the mentions in list order, and the first
                        // matching rule wins: a "{userId}" placeholder first, then "@displayName",
                        // then "@Anonymous". A word that matches none of them is appended in grey.
                        for (word in msgArray)
                        {
                            var appended: Boolean = false

                            for (mention in comment1.mentions)
                            {
                                // Example: for a mention with userId 42 and displayName X, the
                                // word "{42}," becomes "@X ," in mint with a mention span over the
                                // whole word. The inserted space falls before any trailing
                                // punctuation.
                                val mentionString = String.format("{%s}", mention.userId)
                                val mentionDisplay = String.format("@%s", mention.displayName)
                                val mentionAnonDisplay = String.format("@%s", "Anonymous")

                                if (word.contains(mentionString))
                                {
                                    // An anonymous mention becomes "@Anonymous " in mint with no
                                    // mention span, so the display name is not shown and nothing
                                    // can be tapped.
                                    if (mention.anonymousFlag == 1)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)


                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder.append(staticMent)
                                    }
                                    else
                                    {
                                        val message = String.format("@%s ", mention.displayName)
                                        val replaced = word.replace(mentionString, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        staticMent.setSpan(MentionSpan1(context, mention), 0, staticMent.length, 0)

                                        msgBuilder.append(staticMent)
                                    }

                                    appended = true
                                    break
                                }
                                else if (word.contains(mentionDisplay))
                                {
                                    if (mention.anonymousFlag == 1)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder.append(staticMent)
                                    }
                                    else
                                    {
                                        val message = String.format("%s ", mentionDisplay)

                                        val staticMent = SpannableString(message)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        staticMent.setSpan(MentionSpan2(context, mention), 0, staticMent.length, 0)

                                        msgBuilder.append(staticMent)
                                    }

                                    appended = true
                                    break
                                }
                                else if (word.contains(mentionAnonDisplay))
                                {
                                    if (mention.userId == post.creator.userId)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder.append(staticMent)
                                        appended = true
                                    }

                                    break
                                }
                            }

                            // Plain words keep their text and get one trailing space in grey.
                            if (!appended)
                            {
                                //just append the string
                                val message = String.format("%s ", word)
                                val staticSentence = SpannableString(message)
                                val color = context.getColor(R.color.body_text_grey)

                                staticSentence.setSpan(ForegroundColorSpan(color), 0, staticSentence.length, 0)

                                msgBuilder.append(staticSentence)
                            }
                        }

                        comment1Text?.setText(msgBuilder, TextView.BufferType.SPANNABLE)

                        // Same 240/237 rule as the post text, measured on the built text, which
                        // includes the trailing spaces and the expanded mention names. A comment
                        // whose built text is 250 characters shows its first 237 characters, "...
                        // ", then "View More".
                        if (msgBuilder.length > 240)
                        {
                            val text = SpannableStringBuilder()
                            val cut = String.format("%s... ", msgBuilder.subSequence(0, 237))
                            val longText = SpannableString(cut)

                            val viewMore = SpannableString("View More")

                            val color = context.getColor(R.color.bright_mint)
                            viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                            text.append(longText)
                            text.append(viewMore)

                            comment1Text?.setText(text, TextView.BufferType.SPANNABLE)
                            // The toggle state is kept on the comment object, not on this row.
                            comment1.isExpanded = false
                        }
                        else
                        {
                            comment1Text?.setText(msgBuilder, TextView.BufferType.SPANNABLE)
                        }

                        comment1Text?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View?)
                            {
                                // msgBuilder is captured here, so the toggle always uses the text
                                // built during this bind.
                                if (msgBuilder.length > 240)
                                {
                                    if (comment1.isExpanded)
                                    {
                                        val text = SpannableStringBuilder()
                                        val cutText = String.format("%s... ", msgBuilder.subSequence(0, 237))
                                        val longText = SpannableString(cutText)

                                        val viewMore = SpannableString("View More")
                                        val color = context.getColor(R.color.bright_mint)
                                        viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                                        text.append(longText)
                                        text.append(viewMore)

                                        comment1Text?.setText(text, TextView.BufferType.SPANNABLE)
                                        comment1.isExpanded = false
                                    }
                                    else
                                    {
                                        val text = SpannableStringBuilder()
                                        val cutText = String.format("%s ", msgBuilder)
                                        val longText = SpannableString(cutText)

                                        val viewMore = SpannableString("View Less")
                                        val color = context.getColor(R.color.bright_mint)
                                        viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                                        text.append(longText)
                                        text.append(viewMore)

                                        comment1Text?.setText(text, TextView.BufferType.SPANNABLE)
                                        comment1.isExpanded = true
                                    }
                                }
                            }
                        })

                        // Checked against the raw comment text, not the built text. The built text
                        // is never empty, because the split always yields at least one word.
                        if (comment1.text == null || comment1.text.isEmpty())
                        {
                            comment1Text?.visibility = View.GONE
                        }
                        else
                        {
                            comment1Text?.visibility = View.VISIBLE
                        }

                        // Anonymous commenters get no profile click. The listener is cleared so a
                        // recycled row cannot keep an earlier one.
                        if (comment1.creator.anonymousFlag == 1)
                        {
                            comment1DisplayName?.setOnClickListener(null)
                        }
                        else
                        {
                            comment1DisplayName?.setOnClickListener(Comment1DisplayNameListener(context, comment1))
                        }

                        // typeId 1 counts as agree and every other typeId as disagree. Each
                        // matching entry replaces the count instead of adding to it, so the last
                        // entry of each kind wins. Example: type 1 with count 4 and type 2 with
                        // count 1 give agree 4 and disagree 1.
                        var disagreeCount: Int = 0
                        var agreeCount: Int = 0
                        for (react in comment1.reactions)
                        {
                            when (react.typeId)
                            {
                                1 -> {
                                    agreeCount = react.count
                                }
                                else -> {
                                    disagreeCount = react.count
                                }
                            }
                        }

                        // A zero count shows an empty label and hides the icon rather than showing
                        // "0".
                        if (agreeCount > 0)
                        {
                            comment1AgreeCount?.text = agreeCount.toString()
                            comment1AgreeIcon?.visibility = View.VISIBLE
                        }
                        else
                        {
                            comment1AgreeCount?.text = ""
                            comment1AgreeIcon?.visibility = View.GONE
                        }

                        if (disagreeCount > 0)
                        {
                            comment1DisagreeCount?.text = disagreeCount.toString()
                            comment1DisagreeIcon?.visibility = View.VISIBLE
                        }
                        else
                        {
                            comment1DisagreeCount?.text = ""
                            comment1DisagreeIcon?.visibility = View.GONE
                        }

                        // Same layout as the post media but without link cards. No attachments
                        // hides the whole photo container.
                        when (comment1.attachments.size)
                        {
                            0 -> {
                                comment1SinglePhoto?.visibility = View.GONE
                                comment1PhotoRoll?.visibility = View.GONE

                                comment1VideoOverlay?.visibility = View.GONE
                                comment1PhotoContainer?.visibility = View.GONE
                            }
                            1 -> {

                                comment1SinglePhoto?.visibility = View.VISIBLE
                                comment1PhotoRoll?.visibility = View.GONE
                                comment1PhotoContainer?.visibility = View.VISIBLE

                                // Type 1 loads the image, and types 2 to 4 load a thumbnail under
                                // the matching badge. Other types load nothing new into the single
                                // photo.
                                when (comment1.attachments[0].typeId)
                                {
                                    1 -> {
                                        comment1VideoOverlay?.visibility = View.GONE

                                        Glide.with(context)
                                                .load(comment1.attachments[0].url)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                    2 -> {
                                        comment1VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.lyf_logo_white)
                                                .into(comment1VideoSource!!)

                                        Glide.with(context)
                                                .load(comment1.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                    3 -> {
                                        comment1VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.youtube)
                                                .into(comment1VideoSource!!)

                                        Glide.with(context)
                                                .load(comment1.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                    4 -> {
                                        comment1VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.vimeo)
                                                .into(comment1VideoSource!!)

                                        Glide.with(context)
                                                .load(comment1.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                }

                                comment1SinglePhoto?.setOnClickListener(Comment1SingleImageListener(context, comment1))
                                comment1VideoOverlay?.setOnClickListener(Comment1VideoOverlayListener(context, comment1))
                            }
                            else -> {
                                comment1VideoOverlay?.visibility = View.GONE
                                comment1PhotoContainer?.visibility = View.VISIBLE

                                val rollHeight =  Util.convertDpToPixel(160f, context); //convert dp to px
                                val rollMargin =  Util.convertDpToPixel(8f, context); //convert dp to px

                                comment1PhotoRoll?.isNestedScrollingEnabled = false
                                comment1SinglePhoto?.visibility = View.GONE
                                comment1PhotoRoll?.visibility = View.VISIBLE

                                // Clears previews left by an earlier bind before adding this
                                // comment's.
                                comment1PhotoHolder?.removeAllViews()

                                for (attachment: Attachment in comment1.attachments)
                                {
                                    val preview: View = PhotoRollAttachment(context);
                                    (preview as PhotoRollAttachment).setAttachment(attachment)

                                    comment1PhotoHolder?.addView(preview)

                                    preview.setOnClickListener(Comment1AttachmentListener(context, attachment, comment1))
                                }
                            }
                        }

                    }
                    else ->
                    {
                        commentPreviewLayout?.visibility = View.VISIBLE

                        comment1Container?.visibility = View.VISIBLE
                        comment2Container?.visibility = View.VISIBLE
                        // With 7 comments in total this shows "2 of 7".
                        commentPreviewCount?.text = String.format("2 of %s", post.commentCount)

                        // Slot one repeats the setup from the single-comment case above.
                        val comment1: Comment = comments[0]
                        comment1BreakdownPrompt?.setOnClickListener(Comment1BreakdownListener(comment1, context))

                        comment1ReplyPrompt?.setOnClickListener(Comment1ReplyListener(context, post, beat, comment1))

                        comment1AgreePrompt?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View)
                            {
                                val audio = AudioManager.getInstance(context);
                                audio?.playSound(R.raw.action_positive);

                                if (beat?.statusId!! == 1)
                                {
                                    responseIface.reactToComment(1, comment1)
                                }
                            }
                        })

                        comment1DisagreePrompt?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View)
                            {
                                val audio = AudioManager.getInstance(context);
                                audio?.playSound(R.raw.action_negative);

                                if (beat?.statusId!! == 1)
                                {
                                    responseIface.reactToComment(2, comment1)
                                }
                            }
                        })

                        when (comment1.reactionTypeId)
                        {
                            0 -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                            1 -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.BOLD)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                            2 -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.BOLD)
                            }
                            else -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                        }

                        comment1Avatar!!.loadImage(comment1.creator?.avatarUrl)
                        comment1DisplayName?.text = comment1.creator?.displayName

                        val targetDate = DateTime(comment1.createdDate)
                        val currentDate = DateTime.now()

                        val daysBetween = Days.daysBetween(currentDate, targetDate)
                        if (Math.abs(daysBetween.days) >= 30)
                        {
                            //date older than 30 days
                            comment1Date?.setText(simpleDateFormat.format(Date(comment1.createdDate)))
                        }
                        else if (Math.abs(Days.daysBetween(currentDate, targetDate).days) >= 14)
                        {
                            val weeksBetween = Weeks.weeksBetween(currentDate, targetDate)

                            if (Math.abs(weeksBetween.weeks) > 1)
                            {
                                //weeks in plural
                                comment1Date?.setText(String.format("%sw", Math.abs(weeksBetween.weeks)))
                            }
                            else
                            {
                                //weeks in singular
                                comment1Date?.setText(String.format("%s Week Ago", Math.abs(weeksBetween.weeks)))
                            }
                        }
                        else if (Math.abs(Days.daysBetween(currentDate, targetDate).days) >= 1)
                        {
                            val daysBetween = Days.daysBetween(currentDate, targetDate)

                            if (Math.abs(daysBetween.days) > 1)
                            {
                                //days in plural
                                comment1Date?.setText(String.format("%sd", Math.abs(daysBetween.days)))
                            }
                            else
                            {
                                //days in singular
                                comment1Date?.setText(String.format("%s Day Ago", Math.abs(daysBetween.days)))
                            }
                        }
                        else if (Math.abs(Hours.hoursBetween(currentDate, targetDate).hours) >= 1)
                        {
                            val hoursBetween = Hours.hoursBetween(currentDate, targetDate)
                            if (Math.abs(hoursBetween.hours) > 1)
                            {
                                //hours in plural
                                comment1Date?.setText(String.format("%sh", Math.abs(hoursBetween.hours)))
                            }
                            else
                            {
                                //hours in singular
                                comment1Date?.setText(String.format("%s Hour Ago", Math.abs(hoursBetween.hours)))
                            }
                        }
                        else if (Math.abs(Minutes.minutesBetween(currentDate, targetDate).minutes) >= 5)
                        {
                            val minutesBetween = Minutes.minutesBetween(currentDate, targetDate)
                            comment1Date?.setText(String.format("%sm", Math.abs(minutesBetween.minutes)))

                        }
                        else /* Math.abs(Minutes.minutesBetween(currentDate, targetDate).minutes) < 5 */
                        {
                            comment1Date?.setText("Just Now")
                        }

                        val text: String = comment1.text
                        val msgArray: List<String> = text.split(" ")

                        val msgBuilder = SpannableStringBuilder()

                        for (word in msgArray)
                        {
                            var appended: Boolean = false

                            for (mention in comment1.mentions)
                            {
                                val mentionString = String.format("{%s}", mention.userId)
                                val mentionDisplay = String.format("@%s", mention.displayName)
                                val mentionAnonDisplay = String.format("@%s", "Anonymous")

                                if (word.contains(mentionString))
                                {
                                    if (mention.anonymousFlag == 1)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)


                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder.append(staticMent)
                                    }
                                    else
                                    {
                                        val message = String.format("@%s ", mention.displayName)
                                        val replaced = word.replace(mentionString, message)


                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        staticMent.setSpan(MentionSpan3(context, mention), 0, staticMent.length, 0)

                                        msgBuilder.append(staticMent)
                                    }

                                    appended = true
                                    break
                                }
                                else if (word.contains(mentionDisplay))
                                {
                                    if (mention.anonymousFlag == 1)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder.append(staticMent)
                                    }
                                    else
                                    {
                                        val message = String.format("%s ", mentionDisplay)
                                        val staticMent = SpannableString(message)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        staticMent.setSpan(MentionSpan4(context, mention), 0, staticMent.length, 0)

                                        msgBuilder.append(staticMent)
                                    }

                                    appended = true
                                    break
                                }
                                else if (word.contains(mentionAnonDisplay))
                                {
                                    if (mention.userId == post.creator.userId)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder.append(staticMent)
                                        appended = true
                                    }

                                    break
                                }
                            }

                            if (!appended)
                            {
                                //just append the string
                                val message = String.format("%s ", word)
                                val staticSentence = SpannableString(message)
                                val color = context.getColor(R.color.body_text_grey)

                                staticSentence.setSpan(ForegroundColorSpan(color), 0, staticSentence.length, 0)

                                msgBuilder.append(staticSentence)
                            }
                        }

                        comment1Text?.setText(msgBuilder, TextView.BufferType.SPANNABLE)

                        if (msgBuilder.length > 240)
                        {
                            val text = SpannableStringBuilder()
                            val cut = String.format("%s... ", msgBuilder.subSequence(0, 237))
                            val longText = SpannableString(cut)

                            val viewMore = SpannableString("View More")

                            val color = context.getColor(R.color.bright_mint)
                            viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                            text.append(longText)
                            text.append(viewMore)

                            comment1Text?.setText(text, TextView.BufferType.SPANNABLE)
                            comment1.isExpanded = false
                        }
                        else
                        {
                            comment1Text?.setText(msgBuilder, TextView.BufferType.SPANNABLE)
                        }

                        comment1Text?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View?)
                            {
                                if (msgBuilder.length > 240)
                                {
                                    if (comment1.isExpanded)
                                    {
                                        val text = SpannableStringBuilder()
                                        val cutText = String.format("%s... ", msgBuilder.subSequence(0, 237))
                                        val longText = SpannableString(cutText)

                                        val viewMore = SpannableString("View More")
                                        val color = context.getColor(R.color.bright_mint)
                                        viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                                        text.append(longText)
                                        text.append(viewMore)

                                        comment1Text?.setText(text, TextView.BufferType.SPANNABLE)
                                        comment1.isExpanded = false
                                    }
                                    else
                                    {
                                        val text = SpannableStringBuilder()
                                        val cutText = String.format("%s ", msgBuilder)
                                        val longText = SpannableString(cutText)

                                        val viewMore = SpannableString("View Less")
                                        val color = context.getColor(R.color.bright_mint)
                                        viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                                        text.append(longText)
                                        text.append(viewMore)

                                        comment1Text?.setText(text, TextView.BufferType.SPANNABLE)
                                        comment1.isExpanded = true
                                    }
                                }
                            }
                        })



                        if (comment1.text == null || comment1.text.isEmpty())
                        {
                            comment1Text?.visibility = View.GONE
                        }
                        else
                        {
                            comment1Text?.visibility = View.VISIBLE
                        }

                        if (comment1.creator.anonymousFlag == 1)
                        {
                            comment1DisplayName?.setOnClickListener(null)
                        }
                        else
                        {
                            comment1DisplayName?.setOnClickListener(Comment1DisplayNameListener(context, comment1))
                        }

                        var disagreeCount: Int = 0
                        var agreeCount: Int = 0
                        for (react in comment1.reactions)
                        {
                            when (react.typeId)
                            {
                                1 -> {
                                    agreeCount = react.count
                                }
                                else -> {
                                    disagreeCount = react.count
                                }
                            }
                        }

                        if (agreeCount > 0)
                        {
                            comment1AgreeCount?.text = agreeCount.toString()
                            comment1AgreeIcon?.visibility = View.VISIBLE
                        }
                        else
                        {
                            comment1AgreeCount?.text = ""
                            comment1AgreeIcon?.visibility = View.GONE
                        }

                        if (disagreeCount > 0)
                        {
                            comment1DisagreeCount?.text = disagreeCount.toString()
                            comment1DisagreeIcon?.visibility = View.VISIBLE
                        }
                        else
                        {
                            comment1DisagreeCount?.text = ""
                            comment1DisagreeIcon?.visibility = View.GONE
                        }

                        when (comment1.attachments.size)
                        {
                            0 -> {
                                comment1SinglePhoto?.visibility = View.GONE
                                comment1PhotoRoll?.visibility = View.GONE

                                comment1VideoOverlay?.visibility = View.GONE
                                comment1PhotoContainer?.visibility = View.GONE
                            }
                            1 -> {

                                comment1SinglePhoto?.visibility = View.VISIBLE
                                comment1PhotoRoll?.visibility = View.GONE
                                comment1PhotoContainer?.visibility = View.VISIBLE

                                when (comment1.attachments[0].typeId)
                                {
                                    1 -> {
                                        comment1VideoOverlay?.visibility = View.GONE

                                        Glide.with(context)
                                                .load(comment1.attachments[0].url)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                    2 -> {
                                        comment1VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.lyf_logo_white)
                                                .into(comment1VideoSource!!)

                                        Glide.with(context)
                                                .load(comment1.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                    3 -> {
                                        comment1VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.youtube)
                                                .into(comment1VideoSource!!)

                                        Glide.with(context)
                                                .load(comment1.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                    4 -> {
                                        comment1VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.vimeo)
                                                .into(comment1VideoSource!!)

                                        Glide.with(context)
                                                .load(comment1.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                }

                                comment1SinglePhoto?.setOnClickListener(Comment1SingleImageListener(context, comment1))
                                comment1VideoOverlay?.setOnClickListener(Comment1VideoOverlayListener(context, comment1))
                            }
                            else -> {
                                comment1VideoOverlay?.visibility = View.GONE
                                comment1PhotoContainer?.visibility = View.VISIBLE

                                val rollHeight =  Util.convertDpToPixel(160f, context); //convert dp to px
                                val rollMargin =  Util.convertDpToPixel(8f, context); //convert dp to px

                                comment1PhotoRoll?.isNestedScrollingEnabled = false
                                comment1SinglePhoto?.visibility = View.GONE
                                comment1PhotoRoll?.visibility = View.VISIBLE

                                comment1PhotoHolder?.removeAllViews()

                                for (attachment: Attachment in comment1.attachments)
                                {
                                    val preview: View = PhotoRollAttachment(context);
                                    (preview as PhotoRollAttachment).setAttachment(attachment)

                                    comment1PhotoHolder?.addView(preview)

                                    preview.setOnClickListener(Comment1AttachmentListener(context, attachment, comment1))
                                }
                            }
                        }

                        // Slot two takes the second entry of the reversed list and repeats the
                        // slot-one setup with its own views, listeners and spans.
                        val comment2: Comment = comments[1]
                        comment2BreakdownPrompt?.setOnClickListener(Comment2BreakdownListener(comment2, context))

                        comment2ReplyPrompt?.setOnClickListener(Comment2ReplyListener(context, post, beat, comment2))

                        comment2AgreePrompt?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View)
                            {
                                val audio = AudioManager.getInstance(context);
                                audio?.playSound(R.raw.action_positive);

                                if (beat?.statusId!! == 1)
                                {
                                    responseIface.reactToComment(1, comment2)
                                }
                            }
                        })

                        comment2DisagreePrompt?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View)
                            {
                                val audio = AudioManager.getInstance(context);
                                audio?.playSound(R.raw.action_negative);

                                if (beat?.statusId!! == 1)
                                {
                                    responseIface.reactToComment(2, comment2)
                                }
                            }
                        })

                        when (comment2.reactionTypeId)
                        {
                            0 -> {
                                comment2AgreePrompt?.setTypeface(comment2AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment2DisagreePrompt?.setTypeface(comment2DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                            1 -> {
                                comment2AgreePrompt?.setTypeface(comment2AgreePrompt!!.typeface, Typeface.BOLD)
                                comment2DisagreePrompt?.setTypeface(comment2DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                            2 -> {
                                comment2AgreePrompt?.setTypeface(comment2AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment2DisagreePrompt?.setTypeface(comment2DisagreePrompt!!.typeface, Typeface.BOLD)
                            }
                            else -> {
                                comment2AgreePrompt?.setTypeface(comment2AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment2DisagreePrompt?.setTypeface(comment2DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                        }

                        comment2Avatar!!.loadImage(comment2.creator?.avatarUrl)
                        comment2DisplayName?.text = comment2.creator?.displayName

                        // Compared against the currentDate taken for the first comment, so both
                        // slots measure from the same instant.
                        val targetDate2 = DateTime(comment2.createdDate)

                        val daysBetween2 = Days.daysBetween(currentDate, targetDate2)
                        if (Math.abs(daysBetween2.days) >= 30)
                        {
                            //date older than 30 days
                            comment2Date?.setText(simpleDateFormat.format(Date(comment2.createdDate)))
                        }
                        else if (Math.abs(Days.daysBetween(currentDate, targetDate2).days) >= 14)
                        {
                            val weeksBetween2 = Weeks.weeksBetween(currentDate, targetDate2)

                            if (Math.abs(weeksBetween2.weeks) > 1)
                            {
                                //weeks in plural
                                comment2Date?.setText(String.format("%sw", Math.abs(weeksBetween2.weeks)))
                            }
                            else
                            {
                                //weeks in singular
                                comment2Date?.setText(String.format("%s Week Ago", Math.abs(weeksBetween2.weeks)))
                            }
                        }
                        else if (Math.abs(Days.daysBetween(currentDate, targetDate2).days) >= 1)
                        {
                            val daysBetween2 = Days.daysBetween(currentDate, targetDate2)

                            if (Math.abs(daysBetween2.days) > 1)
                            {
                                //days in plural
                                comment2Date?.setText(String.format("%sd", Math.abs(daysBetween2.days)))
                            }
                            else
                            {
                                //days in singular
                                comment2Date?.setText(String.format("%s Day Ago", Math.abs(daysBetween2.days)))
                            }
                        }
                        else if (Math.abs(Hours.hoursBetween(currentDate, targetDate2).hours) >= 1)
                        {
                            val hoursBetween2 = Hours.hoursBetween(currentDate, targetDate2)
                            if (Math.abs(hoursBetween2.hours) > 1)
                            {
                                //hours in plural
                                comment2Date?.setText(String.format("%sh", Math.abs(hoursBetween2.hours)))
                            }
                            else
                            {
                                //hours in singular
                                comment2Date?.setText(String.format("%s Hour Ago", Math.abs(hoursBetween2.hours)))
                            }
                        }
                        else if (Math.abs(Minutes.minutesBetween(currentDate, targetDate2).minutes) >= 5)
                        {
                            val minutesBetween2 = Minutes.minutesBetween(currentDate, targetDate2)
                            comment2Date?.setText(String.format("%sm", Math.abs(minutesBetween2.minutes)))

                        }
                        else /* Math.abs(Minutes.minutesBetween(currentDate, targetDate2).minutes) < 5 */
                        {
                            comment2Date?.setText("Just Now")
                        }

                        // Mentions are parsed by the same rules as for the first comment, into a
                        // separate builder.
                        val text2: String = comment2.text
                        val msgArray2: List<String> = text2.split(" ")
                        val msgBuilder2 = SpannableStringBuilder()

                        for (word in msgArray2)
                        {
                            var appended2: Boolean = false

                            for (mention in comment2.mentions)
                            {
                                val mentionString = String.format("{%s}", mention.userId)
                                val mentionDisplay = String.format("@%s", mention.displayName)
                                val mentionAnonDisplay = String.format("@%s", "Anonymous")

                                if (word.contains(mentionString))
                                {
                                    if (mention.anonymousFlag == 1)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)


                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder2.append(staticMent)
                                    }
                                    else
                                    {
                                        val message = String.format("@%s ", mention.displayName)
                                        val replaced = word.replace(mentionString, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        staticMent.setSpan(MentionSpan5(context, mention), 0, staticMent.length, 0)

                                        msgBuilder2.append(staticMent)
                                    }

                                    appended2 = true
                                    break
                                }
                                else if (word.contains(mentionDisplay))
                                {
                                    if (mention.anonymousFlag == 1)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder2.append(staticMent)
                                    }
                                    else
                                    {
                                        val message = String.format("%s ", mentionDisplay)
                                        val staticMent = SpannableString(message)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        staticMent.setSpan(MentionSpan6(context, mention), 0, staticMent.length, 0)

                                        msgBuilder2.append(staticMent)
                                    }

                                    appended2 = true
                                    break
                                }
                                else if (word.contains(mentionAnonDisplay))
                                {
                                    if (mention.userId == post.creator.userId)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder2.append(staticMent)
                                        appended2 = true
                                    }

                                    break
                                }
                            }

                            if (!appended2)
                            {
                                //just append the string
                                val message = String.format("%s ", word)
                                val staticSentence = SpannableString(message)
                                val color = context.getColor(R.color.body_text_grey)

                                staticSentence.setSpan(ForegroundColorSpan(color), 0, staticSentence.length, 0)

                                msgBuilder2.append(staticSentence)
                            }
                        }

                        comment2Text?.setText(msgBuilder2, TextView.BufferType.SPANNABLE)

                        // Same 240/237 rule, applied to the second comment's built text.
                        if (msgBuilder2.length > 240)
                        {
                            val text = SpannableStringBuilder()
                            val cut = String.format("%s... ", msgBuilder2.subSequence(0, 237))
                            val longText = SpannableString(cut)

                            val viewMore = SpannableString("View More")

                            val color = context.getColor(R.color.bright_mint)
                            viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                            text.append(longText)
                            text.append(viewMore)

                            comment2Text?.setText(text, TextView.BufferType.SPANNABLE)
                            comment2.isExpanded = false
                        }
                        else
                        {
                            comment2Text?.setText(msgBuilder2, TextView.BufferType.SPANNABLE)
                        }

                        comment2Text?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View?)
                            {
                                // msgBuilder2 is captured, so this toggle uses the second
                                // comment's text from this bind.
                                if (msgBuilder2.length > 240)
                                {
                                    if (comment2.isExpanded)
                                    {
                                        val text = SpannableStringBuilder()
                                        val cutText = String.format("%s... ", msgBuilder2.subSequence(0, 237))
                                        val longText = SpannableString(cutText)

                                        val viewMore = SpannableString("View More")
                                        val color = context.getColor(R.color.bright_mint)
                                        viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                                        text.append(longText)
                                        text.append(viewMore)

                                        comment2Text?.setText(text, TextView.BufferType.SPANNABLE)
                                        comment2.isExpanded = false
                                    }
                                    else
                                    {
                                        val text = SpannableStringBuilder()
                                        val cutText = String.format("%s ", msgBuilder2)
                                        val longText = SpannableString(cutText)

                                        val viewMore = SpannableString("View Less")
                                        val color = context.getColor(R.color.bright_mint)
                                        viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                                        text.append(longText)
                                        text.append(viewMore)

                                        comment2Text?.setText(text, TextView.BufferType.SPANNABLE)
                                        comment2.isExpanded = true
                                    }
                                }
                            }
                        })

                        // Checked against the raw text; the built text always holds at least one
                        // space.
                        if (comment2.text == null || comment2.text.isEmpty())
                        {
                            comment2Text?.visibility = View.GONE
                        }
                        else
                        {
                            comment2Text?.visibility = View.VISIBLE
                        }

                        if (comment2.creator.anonymousFlag == 1)
                        {
                            comment2DisplayName?.setOnClickListener(null)
                        }
                        else
                        {
                            comment2DisplayName?.setOnClickListener(Comment2DisplayNameListener(context, comment2))
                        }

                        // Same counting as slot one: typeId 1 is agree, any other typeId is
                        // disagree, and the last entry of each kind wins.
                        var disagreeCount2: Int = 0
                        var agreeCount2: Int = 0
                        for (react in comment2.reactions)
                        {
                            when (react.typeId)
                            {
                                1 -> {
                                    agreeCount2 = react.count
                                }
                                else -> {
                                    disagreeCount2 = react.count
                                }
                            }
                        }

                        if (agreeCount2 > 0)
                        {
                            comment2AgreeCount?.text = agreeCount2.toString()
                            comment2AgreeIcon?.visibility = View.VISIBLE
                        }
                        else
                        {
                            comment2AgreeCount?.text = ""
                            comment2AgreeIcon?.visibility = View.GONE
                        }

                        if (disagreeCount2 > 0)
                        {
                            comment2DisagreeCount?.text = disagreeCount2.toString()
                            comment2DisagreeIcon?.visibility = View.VISIBLE
                        }
                        else
                        {
                            comment2DisagreeCount?.text = ""
                            comment2DisagreeIcon?.visibility = View.GONE
                        }

                        // Same media rules as slot one. No attachments hides the whole photo
                        // container.
                        when (comment2.attachments.size)
                        {
                            0 -> {
                                comment2SinglePhoto?.visibility = View.GONE
                                comment2PhotoRoll?.visibility = View.GONE

                                comment2VideoOverlay?.visibility = View.GONE
                                comment2PhotoContainer?.visibility = View.GONE
                            }
                            1 -> {

                                comment2SinglePhoto?.visibility = View.VISIBLE
                                comment2PhotoRoll?.visibility = View.GONE
                                comment2PhotoContainer?.visibility = View.VISIBLE

                                when (comment2.attachments[0].typeId)
                                {
                                    1 -> {
                                        comment2VideoOverlay?.visibility = View.GONE

                                        Glide.with(context)
                                                .load(comment2.attachments[0].url)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment2SinglePhoto!!)
                                    }
                                    2 -> {
                                        comment2VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.lyf_logo_white)
                                                .into(comment2VideoSource!!)

                                        Glide.with(context)
                                                .load(comment2.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment2SinglePhoto!!)
                                    }
                                    3 -> {
                                        comment2VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.youtube)
                                                .into(comment2VideoSource!!)

                                        Glide.with(context)
                                                .load(comment2.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment2SinglePhoto!!)
                                    }
                                    4 -> {
                                        comment2VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.vimeo)
                                                .into(comment2VideoSource!!)

                                        Glide.with(context)
                                                .load(comment2.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment2SinglePhoto!!)
                                    }
                                }

                                comment2SinglePhoto?.setOnClickListener(Comment2SingleImageListener(context, comment2))
                                comment2VideoOverlay?.setOnClickListener(Comment2VideoOverlayListener(context, comment2))
                            }
                            else -> {
                                comment2VideoOverlay?.visibility = View.GONE
                                comment2PhotoContainer?.visibility = View.VISIBLE

                                val rollHeight =  Util.convertDpToPixel(160f, context); //convert dp to px
                                val rollMargin =  Util.convertDpToPixel(8f, context); //convert dp to px

                                comment2PhotoRoll?.isNestedScrollingEnabled = false
                                comment2SinglePhoto?.visibility = View.GONE
                                comment2PhotoRoll?.visibility = View.VISIBLE

                                // Clears previews left in slot two by an earlier bind before
                                // adding this comment's.
                                comment2PhotoHolder?.removeAllViews()

                                for (attachment: Attachment in comment2.attachments)
                                {
                                    val preview: View = PhotoRollAttachment(context);
                                    (preview as PhotoRollAttachment).setAttachment(attachment)

                                    comment2PhotoHolder?.addView(preview)

                                    preview.setOnClickListener(Comment2AttachmentListener(context, attachment, comment2))
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                //no comments
                commentPreviewLayout?.visibility = View.GONE
                comment1Container?.visibility = View.GONE
                comment2Container?.visibility = View.GONE
            }

        }
    }

}
