package com.velredex.android.Activities

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Post
import com.velredex.android.Fragments.BottomSheet.PostReactionListBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.LyfAvatar
import com.makeramen.roundedimageview.RoundedImageView
import java.util.ArrayList
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Weeks

/**
 * This screen shows one post with its comments, reactions and comment box. It refreshes its views
 * through beatDataUpdated.
 */
class CommentDetailActivity : BaseActivity(), Interfaces.UserSelectionInterface, Interfaces.CommentReplyInterface, Adapters.ViewHolderCallback, Interfaces.UploadInterface, Interfaces.VideoEditInterface {

    private var post: Post? = null
    private var beat: Beat? = null
    private var currentPageNo: Int = 0
    private var following: List<Beat> = ArrayList()

    private var commentPost: TextView? = null

    private var commentText: EditText? = null
    private var attachCameraIcon: ImageView? = null
    private var attachGalleryIcon: ImageView? = null
    private var attachVimeoIcon: ImageView? = null
    private var attachYoutubeIcon: ImageView? = null

    /** POST AREA OUTLETS  */
    lateinit var postDisplayName: TextView
    lateinit var date: TextView
    lateinit var postContentText: TextView
    lateinit var postAvatar: LyfAvatar
    private var postContentPhotoRoll: HorizontalScrollView? = null
    lateinit var postContentImage: RoundedImageView
    lateinit var beatComments: RecyclerView

    lateinit var nestedScrollView: androidx.core.widget.NestedScrollView
    private var postContentPhotoHolder: LinearLayout? = null

    private var HyperlinkContainer: ConstraintLayout? = null
    private var HyperlinkTitle: TextView? = null
    private var HyperlinkDesc: TextView? = null
    private var HyperlinkImage: ImageView? = null

    lateinit var postVideoOverlay: ConstraintLayout
    lateinit var postVideoSource: ImageView

    private var loadedAllComments: Boolean = false

    /**
     * Reactions
     */
    var reactCount: TextView? = null
    var react1Image: ImageView? = null
    var react2Image: ImageView? = null
    var react3Image: ImageView? = null
    var react4Image: ImageView? = null
    var react5Image: ImageView? = null
    var touchArea: ConstraintLayout? = null
    var commentCount: TextView? = null

    lateinit var responseContainer: LinearLayout

    private var quickAttachComment: ImageView? = null
    private var expandCommentMediaOptions: ImageView? = null
    private var support: LinearLayout? = null
    var currentSupportText: TextView? = null

    var currentSupportResponse: ImageView? = null
    var responseBar: ConstraintLayout? = null

    private var userFollowsBeat: Boolean = false

    /**
     * Refreshes the post header, date, reactions, comment box and media views.
     */
    fun beatDataUpdated() {
        if (post == null) {
            finish()
        }

        // This requires a signed-in user, because the non-null assertion throws if there is no
        // user.
        following = userManager?.getUser()!!.following

        postAvatar.loadImage(post?.creator?.avatarUrl)

        // On the user's own post, userFollowsBeat keeps its previous value; otherwise it is
        // recomputed from the following list.
        if (post?.creator?.userId == userManager?.getUser()!!.userId) {
            //do nothing
        } else {
            userFollowsBeat = false
            for (beat in userManager?.getUser()!!.following) {
                if (beat.beatId == post?.beatId) {
                    userFollowsBeat = true
                    break
                }
            }
        }

        val postDate = DateTime(post!!.createdDate)
        val now = DateTime.now()

        // The Joda "between" values are negative for past dates, so each bucket uses the absolute
        // value. Worked buckets: 45 days shows the full date, 20 days "2w", 3 days "3d", 1 day "1
        // Day Ago", 5 hours "5h", 12 minutes "12m", and under 5 minutes "Just Now".
        if (Math.abs(Days.daysBetween(now, postDate).days) >= 30) {
            date.text = simpleDateFormat.format(Date(post!!.createdDate))
        } else if (Math.abs(Days.daysBetween(now, postDate).days) >= 14) {
            val diff = Math.abs(Weeks.weeksBetween(now, postDate).weeks)
            if (diff > 1) {
                date.text = String.format("%sw", diff)
            } else {
                date.text = String.format("%s Week Ago", diff)
            }
        } else if (Math.abs(Days.daysBetween(now, postDate).days) >= 1) {
            val diff = Math.abs(Days.daysBetween(now, postDate).days)
            if (diff > 1) {
                date.text = String.format("%sd", diff)
            } else {
                date.text = String.format("%s Day Ago", diff)
            }
        } else if (Math.abs(Hours.hoursBetween(now, postDate).hours) >= 1) {
            val diff = Math.abs(Hours.hoursBetween(now, postDate).hours)
            if (diff > 1) {
                date.text = String.format("%sh", diff)
            } else {
                date.text = String.format("%s Hour Ago", diff)
            }
        } else if (Math.abs(Minutes.minutesBetween(now, postDate).minutes) >= 5) {
            date.text = String.format("%sm", Math.abs(Minutes.minutesBetween(now, postDate).minutes))
        } else {
            date.text = "Just Now"
        }

        // Comments stay enabled only when allowCommentsFlag is 1 and statusId is at most 1. When
        // beat is null the first test is false, so statusId is never dereferenced and the comment
        // box is disabled.
        if (beat?.allowCommentsFlag == 1 && beat?.statusId!! <= 1) {

        } else {
            commentText?.isEnabled = false
            commentPost?.visibility = View.GONE
            commentText?.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            commentText?.setText("Comments Disabled")
            commentText?.gravity = Gravity.CENTER
            expandCommentMediaOptions?.visibility = View.GONE
            quickAttachComment?.visibility = View.GONE
            attachGalleryIcon?.visibility = View.GONE
            attachCameraIcon?.visibility = View.GONE
            attachVimeoIcon?.visibility = View.GONE
            attachYoutubeIcon?.visibility = View.GONE
        }

        // A post that carries comments restarts paging, so the scroll listener may load more
        // again.
        if (post?.comments != null) {
            loadedAllComments = false
        }

        requestPostComments(currentPageNo)

        // Paging starts once the scroll passes 70% of the scrollable range. With 3000px of content
        // in a 1000px viewport the range is 2000px, so more comments are requested at scrollY
        // 1400. This stops after loadedAllComments becomes true.
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val view = v.getChildAt(0) as View
            val diff = view.measuredHeight - v.measuredHeight
            if (scrollY >= diff * 0.7) {
                if (!loadedAllComments) {
                    getCurrentlyLoading()
                }
            }
        })

        // supportTypeId 0 shows the neutral prompt and 1 to 5 show the chosen reaction. Any other
        // value leaves the badge and label as they were.
        when (post!!.supportTypeId) {
            0 -> {
                Glide.with(this).load(R.drawable.support_prompt).into(currentSupportResponse!!)
                currentSupportText?.text = "Support"
                currentSupportText?.setTextColor(ContextCompat.getColor(this, R.color.disabled_button_text))
            }
            1 -> {
                Glide.with(this).load(R.drawable.react_1_support).into(currentSupportResponse!!)
                currentSupportText?.text = "I Support You"
                currentSupportText?.setTextColor(ContextCompat.getColor(this, R.color.another_mint_color))
            }
            2 -> {
                Glide.with(this).load(R.drawable.react_2_strength).into(currentSupportResponse!!)
                currentSupportText?.text = "Stay Strong"
                currentSupportText?.setTextColor(ContextCompat.getColor(this, R.color.react_orange))
            }
            3 -> {
                Glide.with(this).load(R.drawable.react_3_inspire2).into(currentSupportResponse!!)
                currentSupportText?.text = "Inspired"
                currentSupportText?.setTextColor(ContextCompat.getColor(this, R.color.react_inspire))
            }
            4 -> {
                Glide.with(this).load(R.drawable.react_4_respect).into(currentSupportResponse!!)
                currentSupportText?.text = "Respect"
                currentSupportText?.setTextColor(ContextCompat.getColor(this, R.color.react_respect))
            }
            5 -> {
                Glide.with(this).load(R.drawable.react_5_relate).into(currentSupportResponse!!)
                currentSupportText?.text = "I Relate"
                currentSupportText?.setTextColor(ContextCompat.getColor(this, R.color.react_relate))
            }
        }

        run {
            var postResponseCount = 0

            react1Image?.visibility = View.GONE
            react2Image?.visibility = View.GONE
            react3Image?.visibility = View.GONE
            react4Image?.visibility = View.GONE
            react5Image?.visibility = View.GONE
            // The total sums every positive count, including types outside 1 to 5. Only types 1 to
            // 5 with a positive count get their icon shown; every icon is hidden first, so a stale
            // one never remains.
            if (post != null && post?.support != null) {
                for (support in post!!.support!!) {
                    if (support.count!! > 0) {
                        postResponseCount += support.count!!
                        when (support.typeId) {
                            1 -> react1Image?.visibility = View.VISIBLE
                            2 -> react2Image?.visibility = View.VISIBLE
                            3 -> react3Image?.visibility = View.VISIBLE
                            4 -> react4Image?.visibility = View.VISIBLE
                            5 -> react5Image?.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // The bar is hidden only when there are no reactions and no comments. In that case no
            // tap listener is attached to responseContainer.
            if (postResponseCount <= 0 && post!!.commentCount!! <= 0) {
                responseBar?.visibility = View.GONE
            } else {
                // Each refresh replaces the previous click listener rather than adding one.
                responseContainer.setOnClickListener {
                    val reactionListBottomSheet = PostReactionListBottomSheet.newInstance(post!!, this@CommentDetailActivity)
                    reactionListBottomSheet.show(supportFragmentManager, reactionListBottomSheet.tag)
                    forcePendingTx()
                }

                responseBar?.visibility = View.VISIBLE

                if (commentCount != null) {
                    // Worked text: 0 gives an empty label, 1 gives "1 Comment", and 3 gives "3
                    // Comments".
                    commentCount!!.text = if (post!!.commentCount == 0) "" else String.format("%s Comment%s", post!!.commentCount, if (post!!.commentCount!! > 1) "s" else "")
                }

                reactCount?.text = if (postResponseCount != 0) postResponseCount.toString() else ""
            }
        }

        run {
            // The touch listener below counts taps on the reaction area. Down and move events are
            // consumed so the view keeps receiving the gesture. Every other action, up included,
            // performs a click and counts as one hit.
            var longHitCheck = 0
            var isLongClick = false
            if (touchArea != null) {
                touchArea!!.setOnTouchListener(object : View.OnTouchListener {
                    private val HIT_THRESHOLD = 4
                    private var mHits = longHitCheck
                    private var mFirstHit: Long = 0

                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        if (event.action == MotionEvent.ACTION_BUTTON_RELEASE) {
                            mHits = 0
                            mFirstHit = 0
                        }
                        if (event.action == MotionEvent.ACTION_BUTTON_PRESS || event.action == MotionEvent.ACTION_UP) {

                        } else if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                            return true
                        }
                        v.performClick()
                        if (mHits == 0) {
                            mFirstHit = event.downTime
                            mHits++
                        } else if (mHits == HIT_THRESHOLD) {
                            if (length(mFirstHit, event.eventTime) < ViewConfiguration.getDoubleTapTimeout()) {
                                onMultiClick()
                            }
                            mHits = 0
                            mFirstHit = 0
                        } else {
                            mHits++
                        }
                        return false
                    }

                    private fun length(x: Long, y: Long): Long {
                        return Math.sqrt(x * x + y.toDouble() * y).toLong()
                    }

                    fun onMultiClick() {
                        if (!isLongClick) {
                            val reactionListBottomSheet = PostReactionListBottomSheet.newInstance(post!!, this@CommentDetailActivity)
                            reactionListBottomSheet.show(supportFragmentManager, reactionListBottomSheet.tag)
                            forcePendingTx()
                        }

                    }
                })
            }
        }

        // Set the text for the post.
        postContentText.text = post?.text
        // Null or empty text hides the text view so it takes no space.
        if (post?.text == null || post?.text!!.length == 0) {
            postContentText.visibility = View.GONE
        } else {
            postContentText.visibility = View.VISIBLE
        }
        // Exactly one attachment uses the large image. Zero hides all media. Any other size,
        // including a null list when post is null, falls to the photo roll.
        when (post?.attachments?.size) {
            0 -> {
                postVideoOverlay.visibility = View.GONE
                postContentImage.visibility = View.GONE
                postContentPhotoRoll?.visibility = View.GONE
            }
            1 -> {
                postContentImage.visibility = View.VISIBLE
                postContentPhotoRoll?.visibility = View.GONE
                HyperlinkContainer?.visibility = View.GONE
                // Type 1 loads the full image. Types 2, 3 and 4 show the thumbnail under the video
                // overlay with a matching source badge. Type 6 shows a link card instead of the
                // image. Other type ids leave the overlay unchanged.
                when (post!!.attachments[0].typeId) {
                    1 -> {
                        postVideoOverlay.visibility = View.GONE
                        Glide.with(this@CommentDetailActivity).load(post!!.attachments[0].url).diskCacheStrategy(DiskCacheStrategy.ALL).into(postContentImage)
                    }
                    2 -> {
                        postVideoOverlay.visibility = View.VISIBLE
                        Glide.with(this).load(R.drawable.lyf_logo_white).into(postVideoSource)
                        Glide.with(this).load(post!!.attachments[0].thumbnailUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(postContentImage)
                    }
                    3 -> {
                        postVideoOverlay.visibility = View.VISIBLE
                        Glide.with(this).load(R.drawable.youtube).into(postVideoSource)
                        Glide.with(this).load(post!!.attachments[0].thumbnailUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(postContentImage)
                    }
                    4 -> {
                        Glide.with(this).load(R.drawable.vimeo).into(postVideoSource)
                        postVideoOverlay.visibility = View.VISIBLE
                        Glide.with(this).load(post!!.attachments[0].thumbnailUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(postContentImage)
                    }
                    6 -> {
                        postVideoOverlay.visibility = View.GONE
                        // The link card appears only when the attachment has a non-empty name.
                        // Tapping it opens the attachment url with ACTION_VIEW.
                        if (!(post!!.attachments[0].name == null || post!!.attachments[0].name.isEmpty())) HyperlinkContainer?.visibility = View.VISIBLE
                        HyperlinkTitle?.text = post!!.attachments[0].name
                        HyperlinkDesc?.text = post!!.attachments[0].description
                        Glide.with(this).load(post!!.attachments[0].thumbnailUrl).into(HyperlinkImage!!)
                        postContentImage.visibility = View.GONE
                        postContentPhotoRoll?.visibility = View.GONE
                        HyperlinkContainer?.setOnClickListener {
                            val uri = Uri.parse(post!!.attachments[0].url)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                        }
                    }
                }
                // This is set for every single-attachment type, so video thumbnails also open the
                // fullscreen dialog.
                postContentImage.setOnClickListener { showFullscreenImageDialog(post!!.attachments[0], post!!.creator) }
            }
            else -> {
                // For multiple attachments, each one becomes a 160dp square with an 8dp start
                // margin in a horizontal roll.
                postVideoOverlay.visibility = View.GONE
                val contentSize = Util.convertDpToPixel(160f, this).toInt()
                val margin = Util.convertDpToPixel(8f, this).toInt()
                postContentPhotoRoll?.isNestedScrollingEnabled = false
                postContentImage.visibility = View.GONE
                postContentPhotoRoll?.visibility = View.VISIBLE

                // Old thumbnails are cleared so that repeated refreshes do not stack duplicates.
                postContentPhotoHolder?.removeAllViews()

                for (attachment in post!!.attachments) {
                    val params = LinearLayout.LayoutParams(contentSize, contentSize)
                    val imageView = ImageView(this)
                    params.marginStart = margin
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageView.layoutParams = params
                    postContentPhotoHolder?.addView(imageView)

                    imageView.setOnClickListener { showFullscreenImageDialog(attachment, post!!.creator) }

                    // Images load their full url; every other type loads its thumbnail.
                    if (attachment.typeId == 1) {
                        Glide.with(this).load(attachment.url).into(imageView)
                    } else {
                        Glide.with(this).load(attachment.thumbnailUrl).into(imageView)
                    }
                }
            }
        }

        postDisplayName.text = post?.creator?.displayName
    }

    fun setupListViews() {
        beatComments.isNestedScrollingEnabled = true
    }
}
