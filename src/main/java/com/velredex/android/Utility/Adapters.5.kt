package com.velredex.android.Utility

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.ReactionBreakdown
import com.velredex.android.R
import com.velredex.android.Util.Interfaces
import com.makeramen.roundedimageview.RoundedImageView
import java.text.SimpleDateFormat

/**
 * Adapters holds no state of its own. It only groups the view holder and listener types used by
 * the lists.
 */
class Adapters {

    /**
     * Each instance captures one ReactionBreakdown. Clicking opens that user's profile through the
     * activity.
     */
    private class CommentReactionCellClickListener(
        private val baseActivity: BaseActivity,
        private val reaction: ReactionBreakdown
    ) :
        View.OnClickListener {
        override fun onClick(view: View) {
            baseActivity.showProfileWithAccount(reaction.userAccount)
        }
    }

    /**
     * This does the same as the cell listener, but it is attached to the avatar view.
     */
    private class CommentReactionAvatarClickListener(
        private val baseActivity: BaseActivity,
        private val reaction: ReactionBreakdown
    ) :
        View.OnClickListener {
        override fun onClick(view: View) {
            baseActivity.showProfileWithAccount(reaction.userAccount)
        }
    }

    class CommentReactionViewHolder(
        inflater: LayoutInflater, parent: ViewGroup
    ) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_reaction, parent, false)) {
        /**
         * These views are looked up once, when the holder is created, and reused on every bind.
         * They stay null if the layout lacks the id, and the safe calls then skip that view.
         */
        private var cell: View? = itemView
        private var avatar: LyfAvatar? = itemView.findViewById(R.id.avatar)
        private var displayName: TextView? = itemView.findViewById(R.id.display_name)
        private var reaction: ImageView? = itemView.findViewById(R.id.reaction)

        fun bind(post: ReactionBreakdown, context: BaseActivity) {
            avatar?.loadImage(post.avatar_url)
            // For example, display_name "sam" shows as "@sam". A null value is formatted as
            // "@null" by String.format.
            displayName?.setText(String.format("@%s", post.display_name))
            // New listeners are set on every bind, so a recycled row replaces the previous
            // listener and opens the profile of the row it now shows. The avatar and the whole
            // cell lead to the same profile.
            avatar?.setOnClickListener(CommentReactionAvatarClickListener(context, post))
            cell?.setOnClickListener(CommentReactionCellClickListener(context, post))

            // Only type_id 1 and 2 load an icon. Any other value leaves the reaction image exactly
            // as an earlier bind of this recycled holder set it.
            when (post.type_id) {
                1 -> {
                    // The cast throws ClassCastException if the BaseActivity passed in is not a
                    // FragmentActivity. The FragmentActivity overload of Glide.with ties the load
                    // to that activity's lifecycle.
                    Glide.with(context as FragmentActivity)
                        .load(R.drawable.agree)
                        .into(reaction!!)
                }
                2 -> {
                    Glide.with(context as FragmentActivity)
                        .load(R.drawable.disagree)
                        .into(reaction!!)
                }
            }
        }
    }
    /**
     * The row layout is cell_post. The owner flag and the reaction controller are fixed for the
     * life of the holder, so a holder does not switch between owner and non-owner posts.
     */
    class BeatPostViewHolder(inflater: LayoutInflater, parent: ViewGroup, controller: Interfaces.ReactionInterface, owner: Boolean) : RecyclerView.ViewHolder(inflater.inflate(
            R.layout.cell_post,
            parent,
            false
        ))
    {
        lateinit var cell: View
        private lateinit var profile: LyfAvatar
        private lateinit var moreOptions: ImageView
        private lateinit var date: TextView
        private lateinit var displayName: TextView
        private lateinit var text: TextView
        private lateinit var singleImage: RoundedImageView
        private lateinit var photoHolder: LinearLayout
        private lateinit var photoRoll: HorizontalScrollView
        private lateinit var videoOverlay: ConstraintLayout
        private lateinit var videoSource: ImageView

        private lateinit var reactions: LinearLayout
        private lateinit var reactPrompt: LinearLayout
        private lateinit var commentPrompt: LinearLayout

        //HyperLink
        private lateinit var HyperlinkContainer: ConstraintLayout
        private lateinit var HyperlinkTitle: TextView
        private lateinit var HyperlinkDesc: TextView
        private lateinit var HyperlinkImage: ImageView

        //three_options
        private lateinit var responseContainer:LinearLayout
        lateinit var responseBar: ConstraintLayout
        private lateinit var support: LinearLayout
        private lateinit var comment: LinearLayout
        private lateinit var share: LinearLayout

        //Reactions
        lateinit var touchArea: ConstraintLayout
        lateinit var reactBackground: ImageView
        lateinit var reaction1: ImageView
        lateinit var reaction2: ImageView
        lateinit var reaction3: ImageView
        lateinit var reaction4: ImageView
        lateinit var reaction5: ImageView
        lateinit var react1title: TextView
        lateinit var react2title: TextView
        lateinit var react3title: TextView
        lateinit var react4title: TextView
        lateinit var react5title: TextView

        lateinit var currentSupportResponse: ImageView
        lateinit var currentSupportText: TextView

        lateinit var reactCount: TextView
        lateinit var commentCount: TextView

        private lateinit var react1Image: ImageView
        private lateinit var react2Image: ImageView
        private lateinit var react3Image: ImageView
        private lateinit var react4Image: ImageView
        private lateinit var react5Image: ImageView

        //beat bar
        private lateinit var beatBar: ConstraintLayout
        private lateinit var beatTitle: TextView
        private lateinit var beatImage: ImageView
        private lateinit var beatPrivacy: ImageView

        //Comments Preview
        private lateinit var commentPreviewLayout: ConstraintLayout
        private lateinit var commentPreviewCount: TextView
        private lateinit var commentViewAll: TextView
        private lateinit var comment1Container: ConstraintLayout
        private lateinit var comment1Avatar: LyfAvatar
        private lateinit var comment1DisplayName: TextView
        private lateinit var comment1Date: TextView
        private lateinit var comment1Text: TextView
        private lateinit var comment1PhotoContainer: ConstraintLayout
        private lateinit var comment1SinglePhoto: RoundedImageView
        private lateinit var comment1PhotoRoll: HorizontalScrollView
        private lateinit var comment1PhotoHolder: LinearLayout
        private lateinit var comment1AgreeIcon: ImageView
        private lateinit var comment1AgreeCount: TextView
        private lateinit var comment1AgreePrompt: TextView
        private lateinit var comment1DisagreeIcon: ImageView
        private lateinit var comment1DisagreeCount: TextView
        private lateinit var comment1DisagreePrompt: TextView
        private lateinit var comment1ReplyPrompt: TextView
        private lateinit var comment2Container: ConstraintLayout
        private lateinit var comment2Avatar: LyfAvatar
        private lateinit var comment2DisplayName: TextView
        private lateinit var comment2Date: TextView
        private lateinit var comment2Text: TextView
        private lateinit var comment2PhotoContainer: ConstraintLayout
        private lateinit var comment2SinglePhoto: RoundedImageView
        private lateinit var comment2PhotoRoll: HorizontalScrollView
        private lateinit var comment2PhotoHolder: LinearLayout
        private lateinit var comment2AgreeIcon: ImageView
        private lateinit var comment2AgreeCount: TextView
        private lateinit var comment2AgreePrompt: TextView
        private lateinit var comment2DisagreeIcon: ImageView
        private lateinit var comment2DisagreeCount: TextView
        private lateinit var comment2DisagreePrompt: TextView
        private lateinit var comment2ReplyPrompt: TextView
        private lateinit var comment1VideoOverlay: ConstraintLayout
        private lateinit var comment2VideoOverlay: ConstraintLayout
        private lateinit var comment1VideoSource: ImageView
        private lateinit var comment2VideoSource: ImageView

        //Comment breakdown
        private lateinit var comment1BreakdownPrompt: LinearLayout
        private lateinit var comment2BreakdownPrompt: LinearLayout

        var isOwner = false
        /**
         * The pattern spells out the month name in the default locale at the time of construction.
         * Each holder has its own formatter, and SimpleDateFormat instances are not thread-safe to
         * share.
         */
        var simpleDateFormat = SimpleDateFormat("MMMM d, yyyy")
        /**
         * This is set from the constructor argument when the object is built. It is a var, so it
         * can be swapped later without rebuilding the holder.
         */
        var responseIface: Interfaces.ReactionInterface = controller

        /**
         * Every lateinit view below is assigned here, so all of them are initialised once
         * construction finishes. Reading any of them before this point would throw
         * UninitializedPropertyAccessException.
         */
        init {
            isOwner = owner

            // cell is the whole row, kept public so code outside the holder can attach listeners
            // to it.
            cell = itemView
            // Each preview comment has its own breakdown holder, so the two comments are wired
            // separately.
            comment1BreakdownPrompt = itemView.findViewById(R.id.comment1_breakdown_holder)
            comment2BreakdownPrompt = itemView.findViewById(R.id.comment2_breakdown_holder)


            beatBar = itemView.findViewById(R.id.beat_bar)
            beatTitle = itemView.findViewById(R.id.beat_title)
            beatPrivacy = itemView.findViewById(R.id.beat_privacy)
            beatImage = itemView.findViewById(R.id.beat_image)
            comment1AgreePrompt = itemView.findViewById(R.id.comment1_agree)
            comment1DisagreePrompt = itemView.findViewById(R.id.comment1_disagree)
            comment1ReplyPrompt = itemView.findViewById(R.id.comment1_reply)
            comment2AgreePrompt = itemView.findViewById(R.id.comment2_agree)
            comment2DisagreePrompt = itemView.findViewById(R.id.comment2_disagree)
            comment2ReplyPrompt = itemView.findViewById(R.id.comment2_reply)
            comment1PhotoContainer = itemView.findViewById(R.id.comment1_photo_container)
            comment2PhotoContainer = itemView.findViewById(R.id.comment2_photo_container)
            comment1SinglePhoto = itemView.findViewById(R.id.comment1_single_photo)
            comment2SinglePhoto = itemView.findViewById(R.id.comment2_single_photo)
            comment1PhotoRoll = itemView.findViewById(R.id.comment1_photo_roll)
            comment2PhotoRoll = itemView.findViewById(R.id.comment2_photo_roll)
            comment1PhotoHolder = itemView.findViewById(R.id.comment1_photo_holder)
            comment2PhotoHolder = itemView.findViewById(R.id.comment2_photo_holder)

            HyperlinkContainer = itemView.findViewById(R.id.hyperlink_attachment)
            HyperlinkTitle = itemView.findViewById(R.id.hyperlink_title)
            HyperlinkDesc = itemView.findViewById(R.id.hyperlink_desc)
            HyperlinkImage = itemView.findViewById(R.id.hyperlink_image)

            photoRoll = itemView.findViewById(R.id.photo_roll)
            photoHolder = itemView.findViewById(R.id.photo_holder)
            singleImage = itemView.findViewById(R.id.single_photo)
            videoOverlay = itemView.findViewById(R.id.video_overlay)
            videoSource = itemView.findViewById(R.id.video_source)

            text = itemView.findViewById(R.id.text)
            displayName = itemView.findViewById(R.id.display_name)
            date = itemView.findViewById(R.id.date)
            moreOptions = itemView.findViewById(R.id.more_options)
            profile = itemView.findViewById(R.id.profile)

            responseContainer = itemView.findViewById(R.id.support_responses)
            responseBar = itemView.findViewById(R.id.response_bar)
            support = itemView.findViewById(R.id.support)
            comment = itemView.findViewById(R.id.comment)
            share = itemView.findViewById(R.id.share)

            touchArea = itemView.findViewById(R.id.touch_area)
            reactBackground = itemView.findViewById(R.id.reaction_background)
            reaction1 = itemView.findViewById(R.id.react1)
            reaction2 = itemView.findViewById(R.id.react2)
            reaction3 = itemView.findViewById(R.id.react3)
            reaction4 = itemView.findViewById(R.id.react4)
            reaction5 = itemView.findViewById(R.id.react5)

            react1title = itemView.findViewById(R.id.react1_label)
            react2title = itemView.findViewById(R.id.react2_label)
            react3title = itemView.findViewById(R.id.react3_label)
            react4title = itemView.findViewById(R.id.react4_label)
            react5title = itemView.findViewById(R.id.react5_label)

            currentSupportResponse = itemView.findViewById(R.id.current_support_response)
            currentSupportText = itemView.findViewById(R.id.current_support_text)

            reactCount = itemView.findViewById(R.id.support_count)
            commentCount = itemView.findViewById(R.id.comment_count)

            react1Image = itemView.findViewById(R.id.response_1)
            react2Image = itemView.findViewById(R.id.response_2)
            react3Image = itemView.findViewById(R.id.response_3)
            react4Image = itemView.findViewById(R.id.response_4)
            react5Image = itemView.findViewById(R.id.response_5)

            //Comments Preview
            commentPreviewLayout = itemView.findViewById(R.id.comments_preview)
            commentPreviewCount = itemView.findViewById(R.id.comment_preview_count)
            commentViewAll = itemView.findViewById(R.id.view_all_comments)
            comment1Container = itemView.findViewById(R.id.comment1)
            comment1Avatar = itemView.findViewById(R.id.comment1_avatar)
            comment1DisplayName = itemView.findViewById(R.id.comment1_display_name)
            comment1Date = itemView.findViewById(R.id.comment1_date)
            comment1Text = itemView.findViewById(R.id.comment1_text)
            comment1AgreeIcon = itemView.findViewById(R.id.comment1_agree_icon)
            comment1AgreeCount = itemView.findViewById(R.id.comment1_agree_count)
            comment1DisagreeIcon = itemView.findViewById(R.id.comment1_disagree_icon)
            comment1DisagreeCount = itemView.findViewById(R.id.comment1_disagree_count)
            comment2Container = itemView.findViewById(R.id.comment2)
            comment2Avatar = itemView.findViewById(R.id.comment2_avatar)
            comment2DisplayName = itemView.findViewById(R.id.comment2_display_name)
            comment2Date = itemView.findViewById(R.id.comment2_date)
            comment2Text = itemView.findViewById(R.id.comment2_text)
            comment2AgreeIcon = itemView.findViewById(R.id.comment2_agree_icon)
            comment2AgreeCount = itemView.findViewById(R.id.comment2_agree_count)
            comment2DisagreeIcon = itemView.findViewById(R.id.comment2_disagree_icon)
            comment2DisagreeCount = itemView.findViewById(R.id.comment2_disagree_count)
            comment1VideoOverlay = itemView.findViewById(R.id.comment1_video_overlay)
            comment2VideoOverlay = itemView.findViewById(R.id.comment2_video_overlay)
            comment1VideoSource = itemView.findViewById(R.id.comment1_video_source)
            comment2VideoSource = itemView.findViewById(R.id.comment2_video_source)
        }

        // Walks up the view hierarchy and tells every enclosing ScrollView whether to intercept touches
        fun requestDisallowParentInterceptTouchEvent(view: View, disallow: Boolean) {
            var current = view
            // The walk ends at the first parent that is not a View, which is the window root. A
            // view that is not attached has a null parent, so the loop does nothing.
            while (current.parent != null && current.parent is View) {
                // Only ScrollView and its subclasses are told. HorizontalScrollView, RecyclerView
                // and NestedScrollView are not ScrollView subclasses, so the walk passes over them
                // without a call.
                if (current.parent is ScrollView) {
                    current.parent.requestDisallowInterceptTouchEvent(disallow)
                }
                // This cast cannot fail, because the loop condition has already checked that the
                // parent is a View.
                current = current.parent as View
            }
        }
    }
}
