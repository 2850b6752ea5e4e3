package com.velredex.android.Utility

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.CommentExpansionContainer
import com.velredex.android.DataModels.User
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import java.text.SimpleDateFormat
import java.util.Date

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Weeks

class Adapters {

    /**
     * Holder for one comment row. Reply rows are shown, hidden or collapsed to zero size based on
     * neighbouring rows and shared expansion state.
     */
    class PostCommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Accessing it before assignment throws UninitializedPropertyAccessException. Every reply
         * and mention tap goes through it.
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

        /**
         * The previous and next arguments are the neighbouring rows in adapter order. The
         * expandedList is shared across all rows and is mutated here.
         */
        fun bind(
            comment: Comment,
            previous: Comment?,
            next: Comment?,
            totalCommentList: List<Comment>,
            beat: Beat,
            context: CommentDetailActivity,
            expandedList: MutableList<CommentExpansionContainer>,
            adapter: PostCommentAdapter
        ) {

            // Counts the comments sharing this comment's parent id, this comment included.
            var mentionCount = 0

            // Reset on every bind because holders are recycled and may arrive with any previous
            // visibility.
            comment1Container?.setVisibility(View.VISIBLE)
            commentBreakdownPrompt?.setOnClickListener(CommentBreakdownClickListener(comment, context))

            //advance through expanded list and look for matching id
            var containedInExpandList = false
            var containerFromList: CommentExpansionContainer? = null
            var parentContainerFromList: CommentExpansionContainer? = null
            // The loop does not stop at a match. If several containers share an id, the last one
            // wins for both lookups.
            for (container1 in expandedList) {
                // Every container must carry a parent id, or this throws. The containers added in
                // this method take it from comment.commentId.
                val parent_comment_id = container1.parent_comment_id!!
                if (parent_comment_id == comment.commentId) {
                    containedInExpandList = true
                    containerFromList = container1
                    expandedList.indexOf(container1)
                    if (container1.expanded) {
                        Log.e("INFO", "HIDE REPLIES??")
                        expandLabel?.setText("Hide replies")
                    } else {
                        expandLabel?.setText("View replies")
                    }
                }
                // Top-level comments never match here, because their parent id is null and
                // container ids are non-null. Only replies get a parent container.
                if (container1.parent_comment_id == comment.parentCommentId) {
                    parentContainerFromList = container1
                }
            }

            //looping through all comments to count the ones sharing this comment's parent
            for (c1 in totalCommentList) {
                if (c1.parentCommentId == comment.parentCommentId) {
                    mentionCount++
                }
            }

            //divide total child count by ten to retrieve total number of pages (if parent container exists)
            if (parentContainerFromList != null) {
                // Integer division that rounds down to whole pages of ten. For example, 23
                // siblings give (23 - 3) / 10 = 2, and 9 siblings give 0. The count includes this
                // comment itself.
                parentContainerFromList.pagesLoaded = (mentionCount - mentionCount.rem(10)) / 10
                Log.e("INFO", "SET PARENT PAGES LOADED: "+mentionCount)
            }


            loadOlderReplies?.setOnClickListener(LoadOlderRepliesClickListener(context, parentContainerFromList, totalCommentList, comment));

            //if comment has answers, we need to set up the rollup where View X comments is, using either the inner container, or creating a new one
            if (comment.replies.size <= 2) {
                //if there are two replies or fewer, we hide view comments and expand it right away

                if (!containedInExpandList) {
                    val newContainer = CommentExpansionContainer()
                    newContainer.expanded = true
                    newContainer.parent_comment_id = comment.commentId
                    newContainer.parent_comment = comment
                    expandedList.add(newContainer)
                }
                expandChildren?.setVisibility(View.GONE)
            } else if (comment.replies.size > 2) {
                //if there are more than two children comments, here is where we set up the View N comments logic
                expandChildren?.setVisibility(View.VISIBLE)

                //here, we add handling to the rollup div to expand children

                expandChildren?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        //toggle an existing container, or add a new expanded one
                        if (containedInExpandList && containerFromList != null) {
                            // Reads the container captured at bind time and flips its expanded
                            // flag in place.
                            val expand = !containerFromList!!.expanded
                            if (expand) {
                                expandLabel?.setText("Hide replies")
                            } else {
                                expandLabel?.setText("View replies")
                            }
                            containerFromList!!.expanded = expand
                        } else {
                            val newContainer = CommentExpansionContainer()
                            newContainer.expanded = true
                            newContainer.parent_comment_id = comment.commentId
                            newContainer.parent_comment = comment
                            expandedList.add(newContainer)
                        }
                        // Rebinds every row, so sibling replies re-read the container's expanded
                        // flag and switch between zero size and full size.
                        adapter.notifyDataSetChanged()
                    }
                })
                // Registers the collapsed state on first bind, so later binds find this comment in
                // the list.
                if (!containedInExpandList) {
                    val newContainer = CommentExpansionContainer()
                    newContainer.expanded = false
                    newContainer.parent_comment_id = comment.commentId
                    newContainer.parent_comment = comment
                    expandedList.add(newContainer)
                }
            }

            val parentCommentId = comment.parentCommentId
            // A null or blank parent id marks a top-level comment.
            if (parentCommentId != null && !parentCommentId.isBlank()) {
                //if comment has parent id, meaning it is a child comment, we toggle the new comment row and the load older comment row
                //and show the load older row if there is one older than the current "load page"

                commentResponseSpacer?.setVisibility(View.VISIBLE)

                // Within a run of sibling replies, only the last one shows the reply row and, when
                // needed, the load-older row. A reply is last when the list ends or the next item
                // has another parent.
                if (previous != null && previous.parentCommentId == comment.parentCommentId) {

                    //here, the previous comment is a sibling reply, so only the last reply shows the reply rows
                    if ((next == null && !comment.parentCommentId.isNullOrEmpty()) || (next != null && next.parentCommentId != comment.parentCommentId)) {

                        if (parentContainerFromList != null) {
                            val parent_comment: Comment = parentContainerFromList!!.parent_comment!!
                            // The server-side reply count is compared with the siblings present in
                            // the list. The load-older row appears only while more replies exist
                            // than are loaded.
                            if (parent_comment.reply_count > mentionCount) {
                                loadOlderReplies?.setVisibility(View.VISIBLE)
                            } else {
                                loadOlderReplies?.setVisibility(View.GONE)

                            }
                        } else {
                            loadOlderReplies?.setVisibility(View.GONE)
                        }

                        writeAReply?.setVisibility(View.VISIBLE)

                    } else {
                        writeAReply?.setVisibility(View.GONE)
                        loadOlderReplies?.setVisibility(View.GONE)
                    }

                } else if (previous != null && previous.commentId == comment.parentCommentId && (next == null || next.parentCommentId != comment.parentCommentId)) {

                    //previous comment is the parent and this is the only reply, so we just show the reply row
                    writeAReply?.setVisibility(View.VISIBLE)


                } else {
                    //if the comment i am about to render is not the parent of the next one (which means we have monolithic comments without a parent at the top)
                    //or if we are further into the middle of an existing comment
                    writeAReply?.setVisibility(View.GONE)
                    loadOlderReplies?.setVisibility(View.GONE)
                }

                //replies of a collapsed parent are rendered with zero height and hidden
                if (parentContainerFromList != null && parentContainerFromList.expanded) {
                    itemView.setVisibility(View.VISIBLE)
                    itemView.setLayoutParams(RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                } else {
                    itemView.setVisibility(View.GONE)
                    // A collapsed reply is hidden and also given 0x0 layout params, so the
                    // RecyclerView reserves no space for it. The expanded branch restores
                    // full-width, wrap-content params because this holder may be reused from a row
                    // that was collapsed.
                    itemView.setLayoutParams(RecyclerView.LayoutParams(0, 0))
                }

            } else { //comment has no parent, so it was initiated without a parent, so we set parent reply rows to zero
                writeAReply?.setVisibility(View.GONE)
                loadOlderReplies?.setVisibility(View.GONE)
                commentResponseSpacer?.setVisibility(View.GONE)
                cell?.setVisibility(View.VISIBLE)
                // Restores full-size layout params, since a recycled holder may have been
                // zero-sized as a collapsed reply.
                itemView.setLayoutParams(RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }

            if (writeAReplyAvatar != null) {
                // A user manager and a current user must exist, or this throws.
                val me: User = context.userManager!!.user
                writeAReplyAvatar!!.loadImage(me.avatarUrl)
            }

            writeAReplyText?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val audioManager = AudioManager.getInstance(context as BaseActivity)
                    audioManager?.playSound(R.raw.ui_reply)
                    // Replying from the reply row targets the thread's parent comment, not this
                    // reply. It is only allowed while the beat's statusId is 1.
                    if (beat?.statusId!! == 1 && parentContainerFromList != null) {
                        replyInterface.replyClicked(parentContainerFromList!!.parent_comment!!);
                    }
                }
            })

            cell?.setOnLongClickListener(CommentLongClickListener(context, comment, beat))

            // The layout must contain comment1Avatar, or this throws.
            comment1Avatar!!.loadImage(comment.creator?.avatarUrl)

            comment1DisplayName?.setText(comment.creator?.displayName)

            val timestamp: String?
            val cdate = comment.createdDate!!
            val thenDateTime = DateTime(cdate)
            val agoDateTime = DateTime.now()
            // Math.abs is applied to every difference, so future dates are labelled the same way
            // as past ones. Thirty or more days shows the date as M/d/yy.
            if (Math.abs(Days.daysBetween(agoDateTime, thenDateTime).days) >= 30) {
                timestamp = simpleDateFormat!!.format(Date(cdate))
                comment1Date?.setText(timestamp)
            } else if (Math.abs(Days.daysBetween(agoDateTime, thenDateTime).days) >= 14) {
                // Covers 14 to 29 days, which is 2 to 4 whole weeks. For example, 20 days shows
                // "2w".
                timestamp = Math.abs(
                    Weeks.weeksBetween(
                        agoDateTime,
                        thenDateTime
                    ).weeks
                ).toString()
                // The count is parsed back from the string only to choose between the plural and
                // singular wording.
                if (timestamp.toInt() > 1) {
                    comment1Date?.setText(
                        String.format(
                            "%sw",
                            (Math.abs(
                                Weeks.weeksBetween(
                                    agoDateTime,
                                    thenDateTime
                                ).weeks
                            ))
                        )
                    )
                } else {
                    comment1Date?.setText(
                        String.format(
                            "%s Week Ago",
                            (Math.abs(
                                Weeks.weeksBetween(
                                    agoDateTime,
                                    thenDateTime
                                ).weeks
                            ))
                        )
                    )
                }
            } else if (Math.abs(Days.daysBetween(agoDateTime, thenDateTime).days) >= 1) {
                // Covers 1 to 13 days. One day shows "1 Day Ago", and 5 days shows "5d".
                timestamp = Math.abs(
                    Days.daysBetween(
                        agoDateTime,
                        thenDateTime
                    ).days
                ).toString()
                if (timestamp.toInt() > 1) {
                    comment1Date?.setText(
                        String.format(
                            "%sd",
                            (Math.abs(Days.daysBetween(agoDateTime, thenDateTime).days))
                        )
                    )
                } else {
                    comment1Date?.setText(
                        String.format(
                            "%s Day Ago",
                            (Math.abs(Days.daysBetween(agoDateTime, thenDateTime).days))
                        )
                    )
                }
            } else if (Math.abs(Hours.hoursBetween(agoDateTime, thenDateTime).hours) >= 1) {
                // Covers 1 to 23 hours. One hour shows "1 Hour Ago", and 3 hours shows "3h".
                timestamp = Math.abs(
                    Hours.hoursBetween(
                        agoDateTime,
                        thenDateTime
                    ).hours
                ).toString()
                if (timestamp.toInt() > 1) {
                    comment1Date?.setText(
                        String.format(
                            "%sh",
                            (Math.abs(Hours.hoursBetween(agoDateTime, thenDateTime).hours).toString())
                        )
                    )
                } else {
                    comment1Date?.setText(
                        String.format(
                            "%s Hour Ago",
                            (Math.abs(Hours.hoursBetween(agoDateTime, thenDateTime).hours).toString())
                        )
                    )
                }
            } else if (Math.abs(Minutes.minutesBetween(agoDateTime, thenDateTime).minutes) >= 5) {
                // Covers 5 to 59 minutes, for example "12m". Anything under five minutes shows
                // "Just Now".
                comment1Date?.setText(
                    String.format(
                        "%sm",
                        Math.abs(Minutes.minutesBetween(agoDateTime, thenDateTime).minutes)
                    )
                )
            } else {
                comment1Date?.setText("Just Now")
            }

            //set up spannable text
            comment1Text?.setOnLongClickListener(CommentTextLongClickListener(context, comment, beat))

            if (comment.text.isNullOrEmpty()) {
                comment1Text?.setVisibility(View.GONE)
            } else {
                comment1Text?.setVisibility(View.VISIBLE)
                // Splits on single spaces only. Consecutive spaces yield empty words, each
                // rendered as one space, and line breaks stay inside words. Every word is appended
                // with a trailing space, so the built text ends with a space.
                val items = comment.text!!.split(" ")
                val str = SpannableStringBuilder()
                //break text into words
                for (word in items) {

                    var exactNameSpan: SpannableString
                    var displayName: SpannableString
                    var mentionMatched = false
                    for (mention in comment.mentions) {
                        Log.e("INFO", "MENTION SUBSTRING: $word")
                        Log.e("INFO", "MENTION CHECK: " + mention.displayName)
                        Log.e("INFO", "MENTION CHECK: {" + mention.userId + "}")

                        // Mentions are stored in the text as "{userId}" inside a word. The tag is
                        // replaced by "@displayName ", and the colour span covers the whole
                        // resulting word, including any characters around the tag.
                        val tagIdString = String.format("{%s}", mention.userId)
                        val displayNameString = String.format("@%s", mention.displayName)
                        val anonymousString = String.format("@%s", "Anonymous")
                        // Checked in order: stored tag, then "@displayName", then "@Anonymous".
                        // The first mention that matches a word decides how it is rendered.
                        if (word.contains(tagIdString)) {
                            // When anonymousFlag is 1, the name is shown as "@Anonymous" with
                            // colour only and no mention span, so it cannot be tapped.
                            if (mention.anonymousFlag != 1) {

                                Log.e("INFO", "MENTION MATCHED NON ANONYMOUS TAGID")
                                val actualNameString =
                                    String.format("@%s ", mention.displayName)

                                val finalString = word.replace(tagIdString, actualNameString)
                                exactNameSpan = SpannableString(finalString)
                                exactNameSpan.setSpan(
                                    ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                                    0,
                                    exactNameSpan.length,
                                    0
                                )

                                exactNameSpan.setSpan(
                                    MentionSpan(context, mention),
                                    0,
                                    exactNameSpan.length,
                                    0
                                )

                                Log.e(
                                    "INFO",
                                    "MENTION FINAL STRING: $exactNameSpan"
                                )
                                str.append(exactNameSpan)
                                mentionMatched = true
                            } else { //if anonymous, we show the phrase @Anonymous as string, don't make it clickable at all
                                val actualNameString =
                                    String.format("@%s ", "Anonymous")

                                val finalString = word.replace(tagIdString, actualNameString)
                                exactNameSpan = SpannableString(finalString)
                                exactNameSpan.setSpan(
                                    ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                                    0,
                                    exactNameSpan.length,
                                    0
                                )

                                str.append(exactNameSpan)
                                mentionMatched = true
                            }
                        } else if (word.contains(displayNameString)) {
                            if (mention.anonymousFlag != 1) {
                                // Unlike the other branches, this one builds the word from the
                                // name alone instead of replacing inside the word.
                                val actualNameString =
                                    String.format("%s ", displayNameString)
                                displayName = SpannableString(actualNameString)
                                displayName.setSpan(
                                    ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                                    0,
                                    displayName.length,
                                    0
                                )

                                displayName.setSpan(
                                    MentionNameSpan(context, mention),
                                    0,
                                    displayName.length,
                                    0
                                )
                                str.append(displayName)
                                mentionMatched = true
                            } else {
                                val actualNameString =
                                    String.format("@%s ", "Anonymous")

                                val finalString = word.replace(displayNameString, actualNameString)
                                exactNameSpan = SpannableString(finalString)
                                exactNameSpan.setSpan(
                                    ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                                    0,
                                    exactNameSpan.length,
                                    0
                                )

                                str.append(exactNameSpan)
                                mentionMatched = true
                            }
                        } else if (word.contains(anonymousString)) {
                            val actualNameString =
                                String.format("@%s ", "Anonymous")

                            val finalString = word.replace(anonymousString, actualNameString)
                            exactNameSpan = SpannableString(finalString)
                            exactNameSpan.setSpan(
                                ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                                0,
                                exactNameSpan.length,
                                0
                            )

                            str.append(exactNameSpan)
                            mentionMatched = true
                        }
                        //only the first matching mention is applied to a word
                        if (mentionMatched) break
                    }

                    if (!mentionMatched) {
                        // Words with no mention match are coloured grey and keep their trailing
                        // space.
                        exactNameSpan = SpannableString(String.format("%s ", word))
                        exactNameSpan.setSpan(
                            ForegroundColorSpan(context.getColor(R.color.body_text_grey)),
                            0,
                            exactNameSpan.length,
                            0
                        )
                        str.append(exactNameSpan)
                    }
                }

                comment1Text?.setText(str, TextView.BufferType.SPANNABLE)

                //truncate long text and append a View More link
                val expandment: SpannableString
                val finished: SpannableString
                val expandmentString: String
                val charMax = 240
                if (str.length > charMax) {
                    val sBuilder = SpannableStringBuilder()
                    // Formatting through %s turns the spannable prefix into a plain string. The
                    // truncated text therefore loses the mention colours and mention spans. It
                    // keeps the first 237 characters, then "... " and "View More", so 240 visible
                    // characters precede the link.
                    expandmentString = String.format("%s... ", str.subSequence(0, charMax - 3))
                    expandment = SpannableString(expandmentString)
                    finished = SpannableString("View More")
                    finished.setSpan(
                        ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                        0,
                        finished.length,
                        0
                    )
                    sBuilder.append(expandment)
                    sBuilder.append(finished)
                    comment1Text?.setText(sBuilder, TextView.BufferType.SPANNABLE)
                    // Every bind resets a long comment to the collapsed state, even if it was
                    // expanded before the row was recycled.
                    comment.isExpanded = false
                } else {
                    comment1Text?.setText(str, TextView.BufferType.SPANNABLE)
                }
                comment1Text?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Measured on the full built text, so taps on comments of 240 characters
                        // or fewer do nothing.
                        if (str.length > charMax) {
                            if (comment.isExpanded) { //collapse back to the truncated text
                                val sBuilder = SpannableStringBuilder()
                                var newExpanmentString: String? = null
                                newExpanmentString =
                                    String.format("%s... ", str.subSequence(0, charMax - 3))
                                val newExpandment = SpannableString(newExpanmentString)
                                val newFinished = SpannableString("View More")
                                newFinished.setSpan(
                                    ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                                    0,
                                    newFinished.length,
                                    0
                                )

                                sBuilder.append(newExpandment)
                                sBuilder.append(newFinished)
                                comment1Text?.setText(sBuilder, TextView.BufferType.SPANNABLE)

                                comment.isExpanded = false
                            } else {
                                val sBuilder = SpannableStringBuilder()
                                var newExpanmentString: String? = null
                                // This branch also goes through %s, so the expanded text is plain
                                // text with a trailing space before "View Less".
                                newExpanmentString = String.format("%s ", str)
                                val newExpandment = SpannableString(newExpanmentString)
                                val newFinished = SpannableString("View Less")
                                newFinished.setSpan(
                                    ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                                    0,
                                    newFinished.length,
                                    0
                                )

                                sBuilder.append(newExpandment)
                                sBuilder.append(newFinished)
                                comment1Text?.setText(sBuilder, TextView.BufferType.SPANNABLE)

                                comment.isExpanded = true
                            }
                        }
                    }
                })
                // LinkMovementMethod dispatches touches to clickable spans in the text. Without
                // it, spans in the text would not respond to taps.
                comment1Text?.setMovementMethod(LinkMovementMethod.getInstance())
                comment1Text?.setLinkTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.bright_mint
                    )
                )
            }
            val ouser = comment.creator!!
            // Anonymous creators get no name click. The listener is cleared explicitly because the
            // holder may carry one from a previous comment.
            if (ouser.anonymousFlag != 1) {
                comment1DisplayName?.setOnClickListener(CommentNameClickListener(context, comment))
            } else {
                comment1DisplayName?.setOnClickListener(null)
            }
            comment1DisplayName?.setOnLongClickListener(object : View.OnLongClickListener {
                // Long-pressing a name inserts a mention of the creator while the beat's statusId
                // is 1. Returning true consumes the press, so no click follows.
                override fun onLongClick(view: View): Boolean {
                    val audioManager = AudioManager.getInstance(context as BaseActivity)
                    audioManager?.playSound(R.raw.ui_reply)
                    if (beat?.statusId!! == 1) {
                        replyInterface.mentionUser(comment.creator!!)
                    }
                    return true
                }
            })
            var agreeCount = 0
            var disagreeCount = 0
            // typeId 1 counts as agree and every other type counts as disagree. A later reaction
            // of the same kind overwrites the earlier count instead of adding to it. Each count
            // must be non-null.
            for (reaction in comment.reactions) {
                when (reaction.typeId) {
                    1 -> agreeCount = reaction.count!!
                    else -> disagreeCount = reaction.count!!
                }
            }
            // A zero count hides the icon and clears the text, so a recycled row shows no stale
            // number.
            if (agreeCount > 0) {
                comment1AgreeIcon?.setVisibility(View.VISIBLE)
                comment1AgreeCount?.setText(agreeCount.toString())
            } else {
                comment1AgreeCount?.setText("")
                comment1AgreeIcon?.setVisibility(View.GONE)
            }

            if (disagreeCount > 0) {
                comment1DisagreeIcon?.setVisibility(View.VISIBLE)
                comment1DisagreeCount?.setText(disagreeCount.toString())
            } else {
                comment1DisagreeCount?.setText("")
                comment1DisagreeIcon?.setVisibility(View.GONE)
            }
            comment1ReplyPrompt?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val audioManager = AudioManager.getInstance(context as BaseActivity)
                    audioManager?.playSound(R.raw.ui_reply)
                    if (beat?.statusId!! == 1) replyInterface.replyClicked(
                        comment
                    )
                }
            })
            // A reaction type of 1 bolds the agree prompt and 2 bolds the disagree prompt. Any
            // other value leaves both normal.
            when (comment.reactionTypeId) {
                0 -> {
                    comment1AgreePrompt?.setTypeface(comment1AgreePrompt?.getTypeface(), Typeface.NORMAL)
                    comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt?.getTypeface(), Typeface.NORMAL)
                }
                1 -> {
                    comment1AgreePrompt?.setTypeface(comment1AgreePrompt?.getTypeface(), Typeface.BOLD)
                    comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt?.getTypeface(), Typeface.NORMAL)
                }
                2 -> {
                    comment1AgreePrompt?.setTypeface(comment1AgreePrompt?.getTypeface(), Typeface.NORMAL)
                    comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt?.getTypeface(), Typeface.BOLD)
                }
                else -> {
                    comment1AgreePrompt?.setTypeface(comment1AgreePrompt?.getTypeface(), Typeface.NORMAL)
                    comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt?.getTypeface(), Typeface.NORMAL)
                }
            }
            comment1AgreePrompt?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val audioManager = AudioManager.getInstance(context as BaseActivity)
                    audioManager?.playSound(R.raw.action_positive)
                    // Sends reaction type 1 for agree, and type 2 from the disagree prompt. Both
                    // are only sent while the beat's statusId is 1.
                    if (beat?.statusId!! == 1) iface.reactToComment(
                        1,
                        comment
                    )
                }
            })
            comment1DisagreePrompt?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val audioManager = AudioManager.getInstance(context as BaseActivity)
                    audioManager?.playSound(R.raw.action_negative)
                    if (beat?.statusId!! == 1) iface.reactToComment(
                        2,
                        comment
                    )
                }
            })
            // No attachments hides the whole media area. One attachment uses the single image. Two
            // or more use the horizontal roll.
            when (comment.attachments.size) {
                0 -> {
                    videoOverlay?.setVisibility(View.GONE)
                    photoContainer?.setVisibility(View.GONE)
                    singleImage?.setVisibility(View.GONE)
                    photoRoll?.setVisibility(View.GONE)
                }
                1 -> {
                    photoContainer?.setVisibility(View.VISIBLE)
                    singleImage?.setVisibility(View.VISIBLE)
                    photoRoll?.setVisibility(View.GONE)
                    // Type 1 loads the image itself. Types 2, 3 and 4 load the thumbnail and show
                    // the overlay with a badge chosen by type.
                    when (comment.attachments[0].typeId) {
                        1 -> {
                            videoOverlay?.setVisibility(View.GONE)
                            Glide.with(context as FragmentActivity).load(comment.attachments[0].url)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                        4 -> {
                            videoOverlay?.setVisibility(View.VISIBLE)
                            Glide.with(context as FragmentActivity).load(R.drawable.vimeo)
                                    .into(videoSource!!)
                            Glide.with(context as FragmentActivity).load(comment.attachments[0].thumbnailUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                        3 -> {
                            videoOverlay?.setVisibility(View.VISIBLE)
                            Glide.with(context as FragmentActivity).load(R.drawable.youtube)
                                    .into(videoSource!!)
                            Glide.with(context as FragmentActivity).load(comment.attachments[0].thumbnailUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                        2 -> {
                            videoOverlay?.setVisibility(View.VISIBLE)
                            Glide.with(context as FragmentActivity).load(R.drawable.lyf_logo_white)
                                    .into(videoSource!!)
                            Glide.with(context as FragmentActivity).load(comment.attachments[0].thumbnailUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                    }
                    singleImage?.setOnClickListener(SingleImageClickListener(context, comment))
                    videoOverlay?.setOnClickListener(VideoOverlayClickListener(context, comment))
                }
                else -> {
                    videoOverlay?.setVisibility(View.GONE)
                    photoContainer?.setVisibility(View.VISIBLE)

                    Util.convertDpToPixel(160f, context)
                    Util.convertDpToPixel(8f, context)
                    // Keeps the horizontal roll out of nested scrolling with the surrounding list.
                    photoRoll?.setNestedScrollingEnabled(false);
                    singleImage?.setVisibility(View.GONE)
                    photoRoll?.setVisibility(View.VISIBLE)
                    // Clears tiles left from a previously bound comment before adding this
                    // comment's attachments.
                    photoHolder?.removeAllViews()

                    for (ob in comment.attachments) {
                        val lyfAttachment = PhotoRollAttachment(context);
                        lyfAttachment.setAttachment(ob);
                        photoHolder?.addView(lyfAttachment)
                        lyfAttachment.setOnClickListener(AttachmentClickListener(context, ob, comment))
                    }
                }
            }
        }

        // * SETUPS
        init {
            // Uses the device's default locale, for example 3/7/24.
            simpleDateFormat = SimpleDateFormat("M/d/yy")
            comment1Container  = itemView.findViewById<ConstraintLayout>(R.id.comment1Container)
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


            singleImage =
                itemView.findViewById<com.makeramen.roundedimageview.RoundedImageView>(R.id.singleImage)
            videoOverlay = itemView.findViewById<ConstraintLayout>(R.id.videoOverlay)
            videoSource = itemView.findViewById<ImageView>(R.id.videoSource)
        }
    }
}
