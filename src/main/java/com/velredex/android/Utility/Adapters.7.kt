package com.velredex.android.Utility

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.R
import com.velredex.android.Util.Interfaces
import com.makeramen.roundedimageview.RoundedImageView
import java.text.SimpleDateFormat

/**
 * The holders are nested rather than inner classes, so they keep no reference to an Adapters
 * instance.
 */
class Adapters {

    // Builds the view references for a single comment cell and exposes its reply, reaction
    // and date-format collaborators through accessors.
    class PostCommentViewHolder(inflater: LayoutInflater, parent: ViewGroup, controller: Interfaces.ReactionInterface, commentCallback: Interfaces.CommentReplyInterface):
        RecyclerView.ViewHolder(inflater.inflate(
        R.layout.cell_comment,
        parent,
        false)) {

            /**
             * None of these properties has an initializer, so init must assign every one of them.
             * Dropping an assignment stops compilation.
             */
            var replyInterface: Interfaces.CommentReplyInterface
            var iface: Interfaces.ReactionInterface
            var simpleDateFormat: SimpleDateFormat
            private var cell: View
            private var expandChildren: LinearLayout
            private var expandLabel: TextView
            private var writeAReply: LinearLayout
            private var writeAReplyText: TextView
            private var writeAReplyAvatar: LyfAvatar
            private var loadOlderReplies: TextView
            private var comment1Container: ConstraintLayout
            private var comment1Avatar: LyfAvatar
            private var comment1DisplayName: TextView
            private var comment1Date: TextView
            private var comment1Text: TextView
            private var comment1AgreeIcon: ImageView
            private var comment1AgreeCount: TextView
            private var comment1DisagreeIcon: ImageView
            private var comment1DisagreeCount: TextView
            private var commentResponseSpacer: View
            private var comment1AgreePrompt: TextView
            private var comment1DisagreePrompt: TextView
            private var comment1ReplyPrompt: TextView
            private var commentBreakdownPrompt: LinearLayout
            private var photoContainer: ConstraintLayout
            private var photoRoll: HorizontalScrollView
            private var photoHolder: LinearLayout
            private var singleImage: RoundedImageView
            private var videoOverlay: ConstraintLayout
            private var videoSource: ImageView

            /**
             * The item view is inflated with attachToRoot set to false because RecyclerView
             * attaches cells itself. Passing the parent still lets the layout parameters of
             * cell_comment resolve.
             */
            init {
                // The callbacks are held for the holder's whole life and outlive any single
                // comment it shows.
                replyInterface = commentCallback
                iface = controller
                // No Locale is passed, so month names follow the device's default locale. The
                // pattern spells the month out in full, leaves the day unpadded and prints a
                // four-digit year. Each holder builds its own instance instead of sharing one.
                simpleDateFormat = SimpleDateFormat("MMMM d, yyyy")
                cell = itemView

                // Every lookup searches the inflated cell_comment tree once, here, so binding a
                // recycled holder reuses these references without searching again.
                expandChildren = itemView.findViewById(R.id.expand_children)
                expandLabel = itemView.findViewById(R.id.expand_label)
                writeAReply = itemView.findViewById(R.id.write_a_comment)
                writeAReplyText = itemView.findViewById(R.id.comment_entry)
                writeAReplyAvatar = itemView.findViewById(R.id.write_a_comment_avatar)
                loadOlderReplies = itemView.findViewById(R.id.load_older_comments)
                comment1Container = itemView.findViewById(R.id.comment)
                comment1Avatar = itemView.findViewById(R.id.comment1_avatar)
                comment1DisplayName = itemView.findViewById(R.id.comment1_display_name)
                comment1Date = itemView.findViewById(R.id.comment1_date)
                comment1Text = itemView.findViewById(R.id.comment1_text)
                comment1AgreeIcon = itemView.findViewById(R.id.comment1_agree_icon)
                comment1AgreeCount = itemView.findViewById(R.id.comment1_agree_count)
                comment1DisagreeIcon = itemView.findViewById(R.id.comment1_disagree_icon)
                comment1DisagreeCount = itemView.findViewById(R.id.comment1_disagree_count)
                commentResponseSpacer = itemView.findViewById(R.id.response_spacer)
                comment1AgreePrompt = itemView.findViewById(R.id.comment1_agree)
                comment1DisagreePrompt = itemView.findViewById(R.id.comment1_disagree)
                comment1ReplyPrompt = itemView.findViewById(R.id.comment1_reply)
                commentBreakdownPrompt = itemView.findViewById(R.id.comment_breakdown_holder)
                photoContainer = itemView.findViewById(R.id.comment_photo_container)
                photoRoll = itemView.findViewById(R.id.photo_roll)
                photoHolder = itemView.findViewById(R.id.photo_holder)
                singleImage = itemView.findViewById(R.id.single_photo)
                videoOverlay = itemView.findViewById(R.id.video_overlay)
                videoSource = itemView.findViewById(R.id.video_source)

            }
    }


}
