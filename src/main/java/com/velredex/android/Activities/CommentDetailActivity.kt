/*
 * Shows one post with its reactions and a threaded comment list, and lets the user write a comment
 * or reply with mentions and up to 8 attachments. onCreate reads the post, beat and options from
 * the intent extras and binds the views. It then either fetches the post by a deep-link id or
 * calls beatDataUpdated, which draws the header and starts requestPostComments. Comment pages go
 * into the shared comments list, flattened so each top-level comment is followed by its replies;
 * that same list instance backs the PostCommentAdapter, so each load ends in
 * loadCommentDataToView. Submitting copies local images and videos to cache files and uploads
 * them; each uploadSuccess callback marks its attachment, and sendComment runs once every
 * attachment is marked. Reply state (replyId, replyOwnerId, replyComment) and tag state (mentions,
 * tagMode, tagIndex) are shared by the reply callbacks, the text watcher and the tag chips, and
 * sendComment reads them.
 */
package com.velredex.android.Activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.analytics.FirebaseAnalytics
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.makeramen.roundedimageview.RoundedImageView
import com.velredex.android.Activities.SelectorActivities.VimeoSearchActivity
import com.velredex.android.Activities.SelectorActivities.YouTubeSearchActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.CommentExpansionContainer
import com.velredex.android.DataModels.CommentResponse
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.DataModels.Post
import com.velredex.android.DataModels.Requests.CreateCommentRequest
import com.velredex.android.Fragments.BottomSheet.PostOptionsBottomSheet
import com.velredex.android.Fragments.BottomSheet.PostReactionListBottomSheet
import com.velredex.android.Fragments.BottomSheet.ViewerPostOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.LyfAvatar
import com.velredex.android.Utility.Mp4Cutter
import com.velredex.android.di.UserComponent
import com.yalantis.ucrop.util.BitmapLoadUtils
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties
import io.reactivex.functions.Consumer
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.UUID
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Weeks

/**
 * Implementing these five callback interfaces means this activity must supply every member each of
 * them declares.
 *
 * Screen showing a post's comments. It pages them in from the server and inserts reply pages under
 * their parent comment.
 *
 * This screen shows one post with its comments, reactions and comment box. It refreshes its views
 * through beatDataUpdated.
 *
 * Screen for composing a reply to a comment, with up to 8 attachments taken from the gallery, the
 * camera or link pickers. Image and video files are copied and uploaded before the comment request
 * goes out.
 */
class CommentDetailActivity : BaseActivity(), Interfaces.UserSelectionInterface, Interfaces.CommentReplyInterface, Adapters.ViewHolderCallback, Interfaces.UploadInterface, Interfaces.VideoEditInterface {
    /**
     * Beats the signed-in user follows; onCreate and beatDataUpdated both reload it from
     * userManager.
     */
    var following: List<Beat> = ArrayList()
    /**
     * One entry per distinct page_number received, kept unique by the page-number check in each
     * response handler. Its size is compared with page_count to decide whether "view all" stays
     * visible, and addNextPageOfComments uses it to pick the next page to fetch.
     */
    val commentResponses: MutableList<CommentResponse> = mutableListOf()
    /**
     * Random UUID made once in onCreate and passed to sendComment as the request's comment_id,
     * both for plain sends and after uploads finish.
     */
    var commentID: String = ""
    /**
     * Id of the comment being replied to; an empty string means no reply target. replyClicked sets
     * and clears it, and sendComment copies it into reply_id for top-level targets.
     */
    var replyId: String = ""

    // Tag User Functionality
    var mentions: MutableList<Creator> = ArrayList()
    /**
     * Index of the '@' that opened the current tag, or -1 when no tag is open. userSelected keeps
     * the text before this index and replaces the rest with the chosen name.
     */
    var tagIndex = -1
    /**
     * True while the text after the last '@' has no space; textChangeHandler opens and closes it,
     * and the chip list is only shown while it is true.
     */
    var tagMode = false

    //Top L1 Comment & respective replies
    val comments: MutableList<Comment> = mutableListOf()

    //UI/Bound Child Arrays
    val expanded: MutableList<CommentExpansionContainer> = mutableListOf()
    /**
     * Set true by refreshData before a reload and cleared when any comment or reply request
     * finishes or fails.
     */
    var currentlyLoading = false
    /**
     * Set to 1 in onCreate; refreshData reloads the first comment page only while this is 0 or 1.
     */
    var currentPageNo = 0

    /**
     * Stays null until the intent or the deep-link fetch supplies it; most later code unwraps it
     * with !!.
     */
    var post: Post? = null
    /**
     * Falls back to post.beat when the intent carries no beat, both in onCreate and in
     * PostConsumer.
     */
    var beat: Beat? = null
    /**
     * Only recomputed when the viewer is not the post's creator; for the creator's own post it
     * keeps its previous value.
     */
    var userFollowsBeat = false
    /**
     * Cleared by userSelected together with tagMode.
     */
    var deleting = false

    /**
     * Read from the KEYBOARD_KEY extra and reset to false right after onCreate uses it.
     */
    var openKeyboard = false
    /**
     * True after a page comes back empty; false while the held page count differs from page_count.
     */
    var loadedAllComments = false
    /**
     * When set, the first page is loaded through getCommentHighlight instead of
     * getCommentsForPost.
     */
    var goToCommentID: String? = null

    var lastDown: Long? = null

    /**
     * The comment the reply is aimed at. sendComment uses its parentCommentId to decide which id
     * goes into reply_id.
     */
    var replyComment: Comment? = null
    /**
     * Latest page response from requestPostComments or addNextPageOfComments;
     * addNextPageOfComments compares its page_number with the pages held.
     */
    var mostRecentCommentResponse: CommentResponse? = null

    /**
     * UI Components
     */
    lateinit var back: ImageView
    /**
     * These views are assigned in bindViews; the lateinit ones throw if read earlier, so onCreate
     * must call bindViews before replyClicked or beatDataUpdated touch them.
     */
    lateinit var postContentText: TextView
    lateinit var commentCount: TextView
    lateinit var postDisplayName: TextView
    lateinit var postAvatar: LyfAvatar
    lateinit var responseBar : ConstraintLayout
    lateinit var date: TextView
    lateinit var postContentImage: RoundedImageView
    /**
     * The nullable views here are always accessed with ?., so a layout without them just skips
     * those steps.
     */
    private var postContentPhotoHolder: LinearLayout? = null
    private var postContentPhotoRoll: HorizontalScrollView? = null
    lateinit var postVideoOverlay: ConstraintLayout
    lateinit var postVideoSource: ImageView
    lateinit var nestedScrollView: NestedScrollView
    lateinit var reactCount: TextView
    lateinit var moreOptions: ImageView
    lateinit var share: LinearLayout
    lateinit var viewAllComments: TextView
    internal lateinit var reactBackground: ImageView
    private var reactions: LinearLayout? = null
    lateinit var react1Container: LinearLayout
    internal lateinit var reaction1: ImageView
    lateinit var react1Count: TextView
    internal lateinit var reaction2: ImageView
    lateinit var react2Container: LinearLayout
    lateinit var react2Count: TextView
    internal lateinit var reaction3: ImageView
    lateinit var react3Container: LinearLayout
    lateinit var react3Count: TextView
    internal lateinit var reaction4: ImageView
    lateinit var react4Container: LinearLayout
    lateinit var react4Count: TextView
    internal lateinit var reaction5: ImageView
    lateinit var react5Container: LinearLayout
    lateinit var react5Count: TextView
    var commentText: EditText? = null
    var commentPost: TextView? = null
    lateinit var responseContainer: LinearLayout
    var quickAttachComment: ImageView? = null
    lateinit var attachmentRecyclerView: RecyclerView
    var tagUserFeed: RecyclerView? = null
    /**
     * Set when a comment is sent with empty text; after the next first-page reload it makes the
     * scroll view fling to the bottom.
     */
    var forceScroll = false
    lateinit var beatComments: RecyclerView
    /**
     * Set by sendComment and consumed once by the next first-page reload in requestPostComments,
     * which hides the keyboard and resets it.
     */
    var shouldScroll = false
    var touchArea: ConstraintLayout? = null

    private var support: LinearLayout? = null
    var currentSupportResponse: ImageView? = null
    var currentSupportText: TextView? = null
    private var commentPrompt: LinearLayout? = null
    private var reactPrompt: LinearLayout? = null
    /**
     * Small reaction icons, one per reaction type 1 to 5, shown only for types whose count is
     * positive.
     */
    var react1Image: ImageView? = null
    internal var react1title: TextView? = null
    var react2Image: ImageView? = null
    internal var react2title: TextView? = null
    var react3Image: ImageView? = null
    internal var react3title: TextView? = null
    var react4Image: ImageView? = null
    internal var react4title: TextView? = null
    var react5Image: ImageView? = null
    internal var react5title: TextView? = null
    private var comment: LinearLayout? = null

    /**
     * Toggle that swaps the single quick-attach icon for the four picker icons;
     * setMediaOptionsOpen rotates it 180 degrees when open.
     */
    var expandCommentMediaOptions: ImageView? = null
    var attachYoutubeIcon : ImageView? = null
    var attachVimeoIcon : ImageView? = null
    /**
     * Mirrors the state setMediaOptionsOpen last applied, so the toggle and the text watcher know
     * whether to open or close.
     */
    var attachmentOptionsExpanded = false
    var attachGalleryIcon : ImageView? = null
    var attachCameraIcon : ImageView? = null
    /**
     * Link-preview card views, filled only for a single attachment of type 6.
     */
    private var HyperlinkTitle: TextView? = null
    private var HyperlinkDesc: TextView? = null
    private var HyperlinkContainer: ConstraintLayout? = null
    private var HyperlinkImage: ImageView? = null


    //Reply Interface
    override fun replyClicked(comment: Comment) {
        // Three cases. Tapping the current target again clears the reply and strips its "@name "
        // prefix. With no target, "@name " is put in front of the current text. With a different
        // target, the old prefix is removed before the new one is added. For example, text "hi"
        // and a reply to Sam gives "@Sam hi" with the cursor at 7, the end.
        Util.openKeyboard(postAvatar)
        commentText?.requestFocus()
        // Same comment tapped twice: toggles the reply off.
        if (replyId == comment.commentId) {
            replyId = ""
            replyOwnerId = comment.creator.userId
            replyComment = null
            if (comment.creator.anonymousFlag > 0) {
                // String.replace removes every "@name " occurrence of this creator, not only the
                // leading one, and the cursor is moved to the new end.
                val text = commentText?.text?.toString()?.replace(String.format("@%s ", comment.creator.displayName), "")
                commentText?.setText(text)
                commentText?.setSelection(text!!.length)
                commentText?.setText(commentText?.text?.toString()?.replace(String.format("@%s ", comment.creator.displayName), ""))
                commentText?.setSelection(commentText?.text?.length ?: 0)
            } else {
                val text = commentText?.text?.toString()?.replace(String.format("@%s ", comment.creator.displayName), "")
                commentText?.setText(text)
                commentText?.setSelection(text!!.length)
                commentText?.setText(commentText?.text?.toString()?.replace(String.format("@%s ", comment.creator.displayName), ""))
                commentText?.setSelection(commentText?.text?.length ?: 0)
            }
            // The creator is still added to mentions here, so mentions can hold entries whose
            // names no longer appear in the text.
            mentions.add(comment.creator)
        }
        else {
            // No reply target yet: start one.
            if (replyComment == null) {
                replyId = comment.commentId
                replyOwnerId = comment.creator.userId
                replyComment = comment
                val text = commentText?.text.toString()
                if (comment.creator.anonymousFlag > 0) {
                    val mention = String.format("@%s %s", comment.creator.displayName, text)
                    commentText?.setText(mention)
                    commentText?.setSelection(mention.length)
                } else {
                    val mention = String.format("@%s %s", comment.creator.displayName, text)
                    commentText?.setText(mention)
                    commentText?.setSelection(mention.length)
                }
                mentions.add(comment.creator)
            } else {
                // A target object is set but replyId is empty, so this is handled like a fresh
                // reply.
                if (replyId.isEmpty()) {
                    replyId = comment.commentId
                    replyOwnerId = comment.creator.userId
                    replyComment = comment
                    val text = commentText?.text.toString()
                    if (comment.creator.anonymousFlag > 0) {
                        val mention = String.format("@%s %s", comment.creator.displayName, text)
                        commentText?.setText(mention)
                        commentText?.setSelection(mention.length)
                    } else {
                        val mention = String.format("@%s %s", comment.creator.displayName, text)
                        commentText?.setText(mention)
                        commentText?.setSelection(mention.length)
                    }
                    mentions.add(comment.creator)
                } else {
                    // Switching targets: the previous target's prefix is removed first. For
                    // example, "@Sam hi" becomes "hi" and then "@Ann hi" when the reply moves from
                    // Sam to Ann.
                    commentText?.setText(commentText?.text?.toString()?.replace(String.format("@%s ", replyComment?.creator?.displayName), ""))
                    commentText?.setSelection(commentText?.text?.length ?: 0)
                    replyId = comment.commentId
                    replyOwnerId = comment.creator.userId
                    replyComment = comment
                    val text = commentText?.text.toString()
                    if (comment.creator.anonymousFlag > 0) {
                        val mention = String.format("@%s %s", comment.creator.displayName, text)
                        commentText?.setText(mention)
                        commentText?.setSelection(mention.length)
                    } else {
                        val mention = String.format("@%s %s", comment.creator.displayName, text)
                        commentText?.setText(mention)
                        commentText?.setSelection(mention.length)
                    }
                    mentions.add(comment.creator)
                }
            }
        }
    }

    /**
     * userId of the reply target's creator, -1 before any reply is chosen.
     */
    var replyOwnerId = -1

    override fun mentionUser(user: Creator) {
        val comment = commentText?.text.toString()
        if (user.anonymousFlag > 0) {
            val mention = String.format("@%s %s", user.displayName, comment)
            commentText?.setText(mention)
            commentText?.setSelection(mention.length)
        } else {
            val mention = String.format("@%s %s", user.displayName, comment)
            commentText?.setText(mention)
            commentText?.setSelection(mention.length)
        }
        mentions.add(user)
    }

    override fun userSelected(user: Creator) {
        var userCheck = false
        for (mention in mentions) {
            if (mention.userId == user.userId) {
                userCheck = true
                break
            }
        }
        if (!userCheck) {
            tagMode = false
            deleting = false
            tagUserFeed?.setVisibility(View.GONE)
            mentions.add(user)
            commentText?.let {
                // The new text has a space after the '@', so when textChangeHandler runs on it, it
                // finds no open tag.
                it.setText(String.format("%s@%s ", commentText?.text!!.subSequence(0, tagIndex).toString(), user.displayName))
            }
            // Tag state is reset after the text change so the name just inserted is not treated as
            // a new tag.
            tagIndex = -1
            commentText?.setSelection(commentText?.text?.length ?: 0)
        }
    }

    /**
     * Reads the extras, binds views, applies a preset reply target and keyboard state, then loads
     * the post either by deep-link id or from the extras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_detail)
        post = intent.extras?.get("POST") as Post?
        beat = intent.extras?.get("BEAT") as Beat?
        goToCommentID = intent.extras?.get("COMMENT_ID") as String?
        val deeplinkPostID = intent.extras?.getString("DEEP_LINK_VALUE")
        // getExtras() is unwrapped with !!, so starting this screen without any extras throws
        // here.
        openKeyboard = intent.extras!!.getBoolean("KEYBOARD_KEY", false)
        val replyComment = intent.extras?.get("REPLY_COMMENT") as Comment?
        if (post == null && deeplinkPostID == null && userManager!!.user != null) {
            // finish() only schedules the close, so return skips the setup below.
            finish()
            return
        }
        // A fresh id per creation of the screen; it becomes the comment_id of what this screen
        // sends.
        commentID = UUID.randomUUID().toString()
        currentPageNo = 1
        // Must come before any code that touches lateinit views, including replyClicked and
        // beatDataUpdated.
        bindViews()
        setupListViews()
        // Requires a signed-in user; userManager.user is read without a null check.
        following = userManager!!.user.following
        // A REPLY_COMMENT extra opens the screen already replying, with "@name " put in front of
        // the box text.
        replyComment?.let {
            replyClicked(it)
        }
        if (openKeyboard) {
            Util.openKeyboard(postAvatar)
            openKeyboard = false
            commentText?.requestFocus()
        } else {
            Util.hideKeyboard(postAvatar)
            openKeyboard = false
            postAvatar.requestFocus()
        }
        // Typing anything collapses an open picker row back to the single attach icon.
        commentText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                if (attachmentOptionsExpanded) {
                    setMediaOptionsOpen(false)
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        // Deep-link path: PostConsumer stores the fetched post and its beat, then draws the
        // screen; a failed fetch closes the screen.
        if (deeplinkPostID != null && post == null) {
            compositeDisposable?.add(
                    userManager!!.getPostById(deeplinkPostID).subscribe(PostConsumer(this), Consumer<Throwable> { finish() })
            )
        } else {
            // When the intent has a post but no beat, the post's own beat is used.
            if (beat == null) {
                beat = post!!.beat
            }
            beatDataUpdated()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Holds the activity weakly so the pending fetch does not keep a closed screen in memory; if
     * the activity is gone, the result is dropped.
     */
    private class PostConsumer internal constructor(instance: CommentDetailActivity?) : Consumer<Post> {
        private val mInstance: WeakReference<CommentDetailActivity?>? = WeakReference(instance)

        @Throws(Exception::class)
        override fun accept(post: Post) {
            if (mInstance != null && mInstance.get() != null) {
                mInstance.get()!!.post = post
                mInstance.get()!!.beat = post.beat
                mInstance.get()!!.beatDataUpdated()
            }
        }

    }

    /**
     * Reverses the given list in place, so callers pass their own mutable copies, then puts each
     * comment followed by all its replies. For example, [A (replies a1, a2), B] becomes [B, A, a1,
     * a2].
     */
    internal fun flatPackComments(data: List<Comment>): List<Comment> {
        Collections.reverse(data)
        val pack: MutableList<Comment> = ArrayList()
        for (comment in data) {
            pack.add(comment)
            pack.addAll(comment.replies)
        }
        return pack
    }


    /**
     * Method for loading new comment reply page
     * and inserting it into the comment list.
     * @param parent CommentExpansionContainer instance of parent.
     * @param pos Int pos of parent.
     */
    fun loadAndInsertReplies(parent: CommentExpansionContainer?, pos: Int) {
        // Fetches the parent's next reply page (pagesLoaded + 1), reverses it, drops comments
        // whose ids are already shown, and inserts the result right after the parent at pos + 1.
        // The two reversals cancel out: server order [r1, r2, r3] becomes [r3, r2, r1] here and
        // [r1, r2, r3] again in flatPackComments. pos must lie within comments or addAll throws.
        if (parent != null) {
            Log.e("INFO", "PARENT LOADED: " + parent.pagesLoaded)
            this.compositeDisposable?.add(this.userManager!!.getCommentReplies(parent.parent_comment, parent.pagesLoaded+1)
                .subscribe( object: Consumer<List<Comment>> {
                    override fun accept(data:List<Comment>) {
                        val finalData: MutableList<Comment> = mutableListOf()
                        finalData.addAll(data)
                        finalData.reverse()
                        // The loop runs over a snapshot (toList) so removing from finalData does
                        // not disturb the iteration; each new comment is checked against every
                        // shown one.
                        for (comment: Comment in finalData.toList()) {
                            for (existing_comment: Comment in this@CommentDetailActivity.comments) {
                                if (existing_comment.commentId == comment.commentId) {
                                    finalData.remove(comment)
                                }
                            }
                        }
                        this@CommentDetailActivity.comments.addAll(pos+1, flatPackComments(finalData))
                        this@CommentDetailActivity.loadCommentDataToView(comments, false)
                    }
                }, object: Consumer<Throwable> {
                    // On failure nothing is inserted and the list stays as it was.
                    override fun accept(e:Throwable) {
                        e.printStackTrace()
                        this@CommentDetailActivity.currentlyLoading = false
                        Toast.makeText(this@CommentDetailActivity, "Oops! We can't load comments for this post.", Toast.LENGTH_LONG).show()
                    }
                }))
        }
    }

    /**
     * Method for updating recycler adapter
     * to reflect new comment data.
     * @param data List<Comment> final comment set.
     * @param loadedMore Boolean indicates whether more comments are loaded.
     */
    fun loadCommentDataToView(data: List<Comment>, loadedMore: Boolean) {
        // The first call creates the adapter over the live comments and expanded lists; later
        // calls only notify, which works because the adapter holds those same list instances.
        if (this@CommentDetailActivity.beatComments.adapter == null) {
            this@CommentDetailActivity.beatComments.layoutManager = LinearLayoutManager(this)
            this@CommentDetailActivity.beatComments.adapter = Adapters.PostCommentAdapter(
                this@CommentDetailActivity.comments, this@CommentDetailActivity.expanded,
                this@CommentDetailActivity.beat!!, this, this)
        }
        else this@CommentDetailActivity.beatComments.adapter?.notifyDataSetChanged()

        this@CommentDetailActivity.post?.creator?.userId == this@CommentDetailActivity.userManager!!.user.userId
    }

    // Method for refreshing activity data.
    override fun refreshData() {
        // Runs only when the post is known and the comment box is empty. It re-fetches the post,
        // draws it again, and reloads the first comment page when the screen is on page 0 or 1.
        super.refreshData()
        if (this.post != null) if (this.commentText?.text.toString().isEmpty()) this.compositeDisposable?.add(this.userManager!!.getPost(this.post)
            .subscribe( object: Consumer<Post> {
                override fun accept(data: Post) {
                    this@CommentDetailActivity.post = data
                    this@CommentDetailActivity.beatDataUpdated()
                    this@CommentDetailActivity.currentlyLoading = true
                    if (this@CommentDetailActivity.currentPageNo == 1 || this@CommentDetailActivity.currentPageNo == 0) this@CommentDetailActivity.requestPostComments(1)
                }
            }, Consumer<Throwable> { e -> e.printStackTrace() }))
    }

    /**
     * Method for requesting first server page of post comments.
     * @param page Int page number
     */
    private fun requestPostComments(page: Int) {
        // With goToCommentID set, the first page comes from the highlight request and
        // PostCommentsConsumer handles it. Any other call fetches page 1 of the normal list, then
        // records the page, updates the "view all" state, removes duplicates and appends the
        // flattened comments.
        if (page == 1) Log.e("INFO", "GET NEXT PAGE OF COMMENTS, PG: 1")
        if (goToCommentID != null && page == 1) this.compositeDisposable?.add(this.userManager!!.getCommentHighlight(this.post, goToCommentID).subscribe(
            PostCommentsConsumer(this, page),
            object: Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    e.printStackTrace()
                    this@CommentDetailActivity.currentlyLoading = false
                    Toast.makeText(this@CommentDetailActivity, "Oops! We can't load comments for this post.", Toast.LENGTH_LONG).show()
                }
            }))
        else this.compositeDisposable?.add(this.userManager!!.getCommentsForPost(this.post, 1)
            .subscribe(object: Consumer<CommentResponse> {
                override fun accept(data: CommentResponse) {
                    // A first-page load replaces the list instead of adding to it.
                    if (page == 1) this@CommentDetailActivity.comments.clear()
                    val finalData: MutableList<Comment> = mutableListOf()
                    if (data.data != null) finalData.addAll(data.data!!)
                    this@CommentDetailActivity.mostRecentCommentResponse = data
                    Log.e("INFO", "GOT RESPONSE: PG: " + data.page_number)
                    Log.e("INFO", "GOT RESPONSE: TOTAL: " + data.page_count)
                    var exists: Boolean = false
                    // A page number already held is not counted again, so commentResponses.size
                    // stays the number of distinct pages received.
                    for (existing: CommentResponse in this@CommentDetailActivity.commentResponses) {
                        if (existing.page_number == data.page_number) exists = true
                    }
                    if (!exists) this@CommentDetailActivity.commentResponses.add(data)
                    // When the response's page number is missing or differs from the one asked
                    // for, currentPageNo is set to the requested page.
                    if (data.page_number == null || (data.page_number!! != page)) { this@CommentDetailActivity.currentPageNo = page }
                    // An empty page means nothing more to load, so the "view all" button is
                    // hidden.
                    if (data.data != null && data.data?.size == 0) {
                        this@CommentDetailActivity.viewAllComments.visibility = View.GONE
                        this@CommentDetailActivity.loadedAllComments = true
                    } else if (data.data?.size == 21 || this@CommentDetailActivity.commentResponses.size != data.page_count) {
                        if (this@CommentDetailActivity.commentResponses.size != data.page_count) {
                            this@CommentDetailActivity.viewAllComments.visibility = View.VISIBLE
                            this@CommentDetailActivity.loadedAllComments = false
                        }
                        // A 21-item page is cut to 20 by dropping the item at index 20 before it
                        // is shown.
                        if (data.data != null && data.data?.size == 21) finalData.removeAt(20)
                    }
                    // Comments whose ids are already in the list are dropped so overlapping pages
                    // do not show twice.
                    for (comment: Comment in finalData.toList()) {
                        for (existing_comment: Comment in this@CommentDetailActivity.comments) {
                            if (existing_comment.commentId == comment.commentId) {
                                finalData.remove(comment)
                            }
                        }
                    }
                    // Normal-list comments are appended after what is already shown.
                    this@CommentDetailActivity.comments.addAll(flatPackComments(finalData))
                    this@CommentDetailActivity.currentlyLoading = false
                    this@CommentDetailActivity.loadCommentDataToView(comments, false)
                    // Scrolling happens only on the reload that follows a send; forceScroll adds a
                    // fling and a jump to the bottom for comments sent without text.
                    if (this@CommentDetailActivity.shouldScroll) {
                        Util.hideKeyboard(commentText!!)
                        if (forceScroll) {
                            nestedScrollView.fling(nestedScrollView.height)
                            nestedScrollView.fullScroll(View.FOCUS_DOWN)
                        }
                        shouldScroll = false
                    }
                }
            }, object: Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    e.printStackTrace()
                    this@CommentDetailActivity.currentlyLoading = false
                    Toast.makeText(this@CommentDetailActivity, "Oops! We can't load comments for this post.", Toast.LENGTH_LONG).show()
                }
            }))
    }

    /**
     * Method for requesting next server page of post comments.
     */
    private fun addNextPageOfComments() {
        // Does nothing until some page response exists. If the latest page number is higher than
        // the count of pages held, it fetches the page just below it; otherwise it fetches the
        // page after the count held. For example, latest page 4 with 2 held asks for page 3, and
        // latest page 1 with 1 held asks for page 2.
        if (this.mostRecentCommentResponse != null) {
            Log.e("INFO", "COMMENTS CURRENT PAGE NUMBER: " + this.mostRecentCommentResponse!!.page_number)
            Log.e("INFO", "COMMENTS RESP SIZE: " + commentResponses.size)
            // page_number is unwrapped with !!, so a response without a page number throws here.
            if (this.mostRecentCommentResponse!!.page_number!! > commentResponses.size) {
                Log.e("INFO", "COMMENTS MINUS ONE")
                this.compositeDisposable?.add(this.userManager!!.getCommentsForPost(this.post, this.mostRecentCommentResponse!!.page_number!!-1)
                    .subscribe(object: Consumer<CommentResponse> {
                        override fun accept(data: CommentResponse) {
                            val finalData: MutableList<Comment> = mutableListOf()
                            if (data.data != null) finalData.addAll(data.data!!)
                            this@CommentDetailActivity.mostRecentCommentResponse = data
                            Log.e("INFO", "GOT RESPONSE: PG: " + data.page_number)
                            Log.e("INFO", "GOT RESPONSE: TOTAL: " + data.page_count)
                            var exists: Boolean = false
                            for (existing: CommentResponse in this@CommentDetailActivity.commentResponses) {
                                if (existing.page_number == data.page_number) exists = true
                            }
                            if (!exists) this@CommentDetailActivity.commentResponses.add(data)
                            if (data.page_number == null || (data.page_number!! != this@CommentDetailActivity.currentPageNo)) { this@CommentDetailActivity.currentPageNo = this@CommentDetailActivity.currentPageNo }
                            if (data.data != null && data.data?.size == 0) {
                                this@CommentDetailActivity.viewAllComments.visibility = View.GONE
                                this@CommentDetailActivity.loadedAllComments = true
                            } else if (data.data?.size == 21 || commentResponses.size != data.page_count) {
                                if (commentResponses.size != data.page_count) {
                                    this@CommentDetailActivity.viewAllComments.visibility = View.VISIBLE
                                    this@CommentDetailActivity.loadedAllComments = false
                                }
                                if (data.data != null && data.data?.size == 21) finalData.removeAt(20)
                            }
                            for (comment: Comment in finalData.toList()) {
                                for (existing_comment: Comment in this@CommentDetailActivity.comments) {
                                    if (existing_comment.commentId == comment.commentId) {
                                        finalData.remove(comment)
                                    }
                                }
                            }
                            // Pages fetched here go in at index 0, above the comments already
                            // shown.
                            this@CommentDetailActivity.comments.addAll(0, flatPackComments(finalData))
                            this@CommentDetailActivity.currentlyLoading = false
                            this@CommentDetailActivity.loadCommentDataToView(comments, true)
                        }
                    }, object: Consumer<Throwable> {
                        override fun accept(e: Throwable) {
                            e.printStackTrace()
                            this@CommentDetailActivity.currentlyLoading = false
                            Toast.makeText(this@CommentDetailActivity, "Oops! We can't load comments for this post.", Toast.LENGTH_LONG).show()
                        }
                    }))
            } else {
                // Sequential path: the next page number is one more than the number of distinct
                // pages held.
                Log.e("INFO", "COMMENTS PLUS ONE")
                Log.e("INFO", "COMMENTS RESPONSES SIZE: " + commentResponses.size)
                this.compositeDisposable?.add(this.userManager!!.getCommentsForPost(this.post, commentResponses.size + 1)
                    .subscribe(object: Consumer<CommentResponse> {
                        override fun accept(data: CommentResponse) {
                            val finalData: MutableList<Comment> = mutableListOf()
                            if (data.data != null) finalData.addAll(data.data!!)
                            this@CommentDetailActivity.mostRecentCommentResponse = data
                            Log.e("INFO", "GOT RESPONSE: PG: " + data.page_number)
                            Log.e("INFO", "GOT RESPONSE: TOTAL: " + data.page_count)
                            var exists: Boolean = false
                            for (existing: CommentResponse in this@CommentDetailActivity.commentResponses) {
                                if (existing.page_number == data.page_number) exists = true
                            }
                            if (!exists) this@CommentDetailActivity.commentResponses.add(data)
                            if (data.page_number == null || (data.page_number!! != this@CommentDetailActivity.currentPageNo)) { this@CommentDetailActivity.currentPageNo = this@CommentDetailActivity.currentPageNo }
                            if (data.data != null && data.data?.size == 0) {
                                this@CommentDetailActivity.viewAllComments.visibility = View.GONE
                                this@CommentDetailActivity.loadedAllComments = true
                            } else if (data.data?.size == 21 || commentResponses.size != data.page_count) {
                                if (commentResponses.size != data.page_count) {
                                    this@CommentDetailActivity.viewAllComments.visibility = View.VISIBLE
                                    this@CommentDetailActivity.loadedAllComments = false
                                }
                                if (data.data != null && data.data?.size == 21) finalData.removeAt(20)
                            }
                            for (comment: Comment in finalData.toList()) {
                                for (existing_comment: Comment in this@CommentDetailActivity.comments) {
                                    if (existing_comment.commentId == comment.commentId) {
                                        finalData.remove(comment)
                                    }
                                }
                            }
                            // As in the other branch, new comments are inserted at the top of the
                            // list.
                            this@CommentDetailActivity.comments.addAll(0, flatPackComments(finalData))
                            this@CommentDetailActivity.currentlyLoading = false
                            this@CommentDetailActivity.loadCommentDataToView(comments, true)
                        }
                    }, object: Consumer<Throwable> {
                        override fun accept(e: Throwable) {
                            e.printStackTrace()
                            this@CommentDetailActivity.currentlyLoading = false
                            Toast.makeText(this@CommentDetailActivity, "Oops! We can't load comments for this post.", Toast.LENGTH_LONG).show()
                        }
                    }))
            }

        }
    }


    /**
     * Refreshes the post header, date, reactions, comment box and media views.
     */
    fun beatDataUpdated() {
        // Draws the whole post header from post and beat: date, comment permission, media,
        // reactions and name. It also starts a comment reload each time it runs.
        if (post == null) {
            finish()
        }

        // following is reloaded first so the follow check below uses current data.
        following = userManager?.getUser()!!.following

        postAvatar.loadImage(post?.creator?.avatarUrl)

        // For the viewer's own post the follow flag is left unchanged.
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

        // Relative date with Joda-Time. Thirty days or more uses simpleDateFormat; 14 days or more
        // shows weeks, such as "2w" for 20 days; 1 day or more shows days, such as "3d", or "1 Day
        // Ago" for exactly one day. One hour or more shows hours, such as "1 Hour Ago" for 90
        // minutes; 5 to 59 minutes shows "7m"; under 5 minutes shows "Just Now". Math.abs makes a
        // slightly future date read the same as a past one.
        val postDate = DateTime(post!!.createdDate)
        val now = DateTime.now()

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

        // Commenting stays enabled only when allowCommentsFlag is 1 and statusId is at most 1. The
        // && stops at the first test for a null beat, so statusId!! is not reached and a missing
        // beat simply disables the box and hides the send and picker controls.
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

        // A post carrying comments marks the list as not fully loaded again before the reload.
        if (post?.comments != null) {
            loadedAllComments = false
        }

        // Each call of beatDataUpdated reloads comments, including the calls from refreshData and
        // PostConsumer.
        requestPostComments(currentPageNo)

        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val view = v.getChildAt(0) as View
            val diff = view.measuredHeight - v.measuredHeight
            if (scrollY >= diff * 0.7) {
                if (!loadedAllComments) {
                    currentlyLoading
                }
            }
        })

        // Picks the viewer's current reaction icon, label and colour; 0 shows the neutral prompt,
        // and values outside 0 to 5 leave the views unchanged.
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

        // Adds up all reaction counts and shows the icon of each type with a positive count. For
        // example, type 1 with 2 and type 4 with 3 show icons 1 and 4 and a count of "5". count is
        // unwrapped with !!, so each entry must carry one.
        run {
            var postResponseCount = 0

            react1Image?.visibility = View.GONE
            react2Image?.visibility = View.GONE
            react3Image?.visibility = View.GONE
            react4Image?.visibility = View.GONE
            react5Image?.visibility = View.GONE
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
            // The response bar is hidden only when there are no reactions and no comments;
            // commentCount is unwrapped with !! and must be present.
            if (postResponseCount <= 0 && post!!.commentCount!! <= 0) {
                responseBar?.visibility = View.GONE
            } else {
                responseContainer.setOnClickListener {
                    val reactionListBottomSheet = PostReactionListBottomSheet.newInstance(post!!, this@CommentDetailActivity)
                    reactionListBottomSheet.show(supportFragmentManager, reactionListBottomSheet.tag)
                    forcePendingTx()
                }

                responseBar?.visibility = View.VISIBLE

                if (commentCount != null) {
                    // Gives "1 Comment" for one, "3 Comments" for three, and an empty label for
                    // zero.
                    commentCount!!.text = if (post!!.commentCount == 0) "" else String.format("%s Comment%s", post!!.commentCount, if (post!!.commentCount!! > 1) "s" else "")
                }

                reactCount?.text = if (postResponseCount != 0) postResponseCount.toString() else ""
            }
        }

        // Counts taps on the touch area and can open the reaction list; longHitCheck and
        // isLongClick are local values captured by the listener.
        run {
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
        // The text view is hidden for a null or empty text so it takes no space.
        if (post?.text == null || post?.text!!.length == 0) {
            postContentText.visibility = View.GONE
        } else {
            postContentText.visibility = View.VISIBLE
        }
        // Media layout by attachment count: none hides every media view, one uses the single large
        // image, and anything else builds a horizontal roll.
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
                // Single attachment by type. Type 1 loads the image itself. Types 2, 3 and 4 show
                // the thumbnail under an overlay with the app logo, YouTube or Vimeo icon. Type 6
                // shows a link card that opens the URL with ACTION_VIEW. Other types leave the
                // overlay as it was.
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
                        // The link card is made visible only when the attachment has a non-empty
                        // name.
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
                // Tapping the large image opens the fullscreen dialog for the first attachment.
                postContentImage.setOnClickListener { showFullscreenImageDialog(post!!.attachments[0], post!!.creator) }
            }
            else -> {
                postVideoOverlay.visibility = View.GONE
                // Each roll item is a 160 dp square with an 8 dp start margin, converted to pixels
                // for the current screen density.
                val contentSize = Util.convertDpToPixel(160f, this).toInt()
                val margin = Util.convertDpToPixel(8f, this).toInt()
                // The roll does not take part in nested scrolling, so its horizontal swipes are
                // not passed to the outer NestedScrollView.
                postContentPhotoRoll?.isNestedScrollingEnabled = false
                postContentImage.visibility = View.GONE
                postContentPhotoRoll?.visibility = View.VISIBLE

                // Old thumbnails are removed first so redrawing the post does not add a second
                // copy of the roll.
                postContentPhotoHolder?.removeAllViews()

                for (attachment in post!!.attachments) {
                    val params = LinearLayout.LayoutParams(contentSize, contentSize)
                    val imageView = ImageView(this)
                    params.marginStart = margin
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageView.layoutParams = params
                    postContentPhotoHolder?.addView(imageView)

                    imageView.setOnClickListener { showFullscreenImageDialog(attachment, post!!.creator) }

                    // Images (type 1) load their full URL; every other type loads its thumbnail.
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

    /**
     * Lets the comment list take part in nested scrolling with the outer scroll view.
     */
    fun setupListViews() {
        beatComments.isNestedScrollingEnabled = true
    }


    /**
     * Looks up every view and wires the listeners. Each picker and the send button act only while
     * beat.statusId is 1, and they read it with !!, so a click before beat is set throws.
     */
    fun bindViews() {
        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this@CommentDetailActivity)?.playSound(R.raw.ui_back)
            finish()
        }

        viewAllComments = findViewById(R.id.view_all_comments)
        // Each tap loads one more page through addNextPageOfComments.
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
        // The creator of the post gets the owner options sheet; everyone else gets the viewer
        // sheet.
        moreOptions.setOnClickListener {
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
        // Share logs a "Share" analytics event, builds a Branch object with the post id as its
        // canonical identifier and the beat's description and banner as preview, and sets the same
        // deep-link path for every platform key. It then shares the short URL as plain text
        // through a chooser titled with the beat name.
        share.setOnClickListener {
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

                linkProperties.setChannel("Android")
                linkProperties.feature = "Share"

                val myLink = branchUniversalObject.getShortUrl(
                    this@CommentDetailActivity,
                    linkProperties
                )
                Log.e("INFO", "SHORT URL: $myLink")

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
        attachmentRecyclerView.visibility = View.GONE


        // Quick attach and the gallery icon both go through openGallery's permission check.
        quickAttachComment?.setOnClickListener {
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
                    // The link pickers open only while fewer than 8 attachments are held; their
                    // results come back in onActivityResult under 1001 and 1002.
                    if (attachmentUris.size < 8 ) {
                        val intent = Intent(this, YouTubeSearchActivity::class.java)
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

        // Two separate afterTextChanged handlers: the first drives the tag state, the second
        // enables sending.
        commentText?.afterTextChanged(textChangeHandler(context = this))
        commentText?.afterTextChanged {
            // Send is enabled when the trimmed text is non-empty or an attachment exists. For
            // example, "   " with no attachments gives a disabled button at alpha 0.5.
            if (commentText!!.text!!.trim().isEmpty() && attachmentUris.size == 0) {
                commentPost?.alpha = 0.5f
                commentPost?.isEnabled = false
            }  else {
                commentPost?.alpha = 1f
                commentPost?.isEnabled = true
            }
        }

        nestedScrollView = findViewById(R.id.scroll)
        // Lets layoutChangeListener keep the visible content in place when the keyboard changes
        // the layout height.
        nestedScrollView.addOnLayoutChangeListener(layoutChangeListener(this@CommentDetailActivity))

        expandCommentMediaOptions?.setOnClickListener {
            when (beat?.statusId!!) {
                1 -> {
                    setMediaOptionsOpen(!attachmentOptionsExpanded)
                }
            }
        }
        commentPost?.setOnClickListener {
            when (beat?.statusId!!) {
                1 -> {
                    submitCommentToPost()
                }
            }
        }
    }


    /**
     * Asks for both storage permissions through Dexter; OpenGalleryPermissionListener receives the
     * result.
     */
    fun openGallery() {
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(OpenGalleryPermissionListener(this))
                .check()
    }

    /**
     * Needs the storage and camera permissions. It makes the attachment id before launching the
     * camera so the 1000 result can name its holder. The photo is written to a file shared through
     * the FileProvider, and if no camera app is found or the file cannot be made, nothing is
     * launched.
     */
    fun openCamera() {
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.CAMERA)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(response: MultiplePermissionsReport) {
                        if (response.areAllPermissionsGranted()) {
                            if (attachmentUris.size < 8) {
                                createAttachmentId = UUID.randomUUID().toString()

                                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                if (intent.resolveActivity(packageManager) != null) {
                                    photoFile = try {
                                        createImageFile()
                                    } catch (ex: IOException) {
                                        null
                                    }
                                    if (photoFile != null) {
                                        currentPhotoUri = FileProvider.getUriForFile(this@CommentDetailActivity,
                                                "com.velredex.android.Utility.GenericFileProvider",
                                                photoFile!!)
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri)
                                        startActivityForResult(intent, 1000)
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(this@CommentDetailActivity, "We will need these permissions to upload a photo.", Toast.LENGTH_LONG).show()
                        }
                    }

                    // The rationale dialog cannot be dismissed by tapping outside, so the user
                    // must choose Cancel or Grant, and each button passes the permission token to
                    // its listener.
                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                        val dialog = AlertDialog.Builder(this@CommentDetailActivity)
                                .setTitle("Permissions Required")
                                .setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
                                .setNegativeButton("Cancel", EditBeatPermissionRationaleCancelListener(this@CommentDetailActivity, token))
                                .setPositiveButton("Grant Permissions", EditBeatPermissionRationaleContinueListener(token))
                                .create()

                        dialog.setCancelable(false)
                        dialog.show()

                        AudioManager.getInstance(this@CommentDetailActivity)?.playSound(R.raw.ui_popup)
                    }

                }).check()
    }

    /**
     * Refuses an empty comment with no attachments. Images and videos are copied to cache files
     * and uploaded, while type 3 and 4 holders go straight to uploadSuccess with their remote URI.
     * With attachments, sendComment runs from uploadSuccess once all are marked; with none, it
     * runs here.
     */
    fun submitCommentToPost() {

        AudioManager.getInstance(this)?.playSound(R.raw.ui_makeapost)

        if (attachmentUris.size == 0) {
            if (commentText?.text.toString().trim() == "") {
                Toast.makeText(this, "You must enter something before commenting!", Toast.LENGTH_SHORT).show()
                return
            }
        }

        if (attachmentUris.size != 0) {
            for (holder in attachmentUris) {
                when {
                    holder.type_id == 1 -> {
                        // The content URI is copied to a cache file because the upload takes a
                        // File; the upload name contains attachment_id, which is how uploadSuccess
                        // finds the holder.
                        val inputStream: InputStream? = contentResolver?.openInputStream(holder.localUri)
                        val tmpDir = cacheDir
                        val imageFile = File.createTempFile(holder.attachment_id, "jpeg", tmpDir)
                        var os: FileOutputStream? = null

                        try {
                            os = FileOutputStream(imageFile)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }

                        // Util.copy runs only when the stream opened, and both streams are closed
                        // before the upload starts.
                        inputStream?.let { Util.copy(it, os) }
                        inputStream?.close()
                        os?.close()
                        uploadToS3(imageFile, String.format("%s.jpeg", holder.attachment_id), BaseActivity.UploadType.ATTACHMENT, this)
                    }
                    holder.type_id == 2 -> {
                        val inputStream: InputStream? = contentResolver?.openInputStream(holder.localUri)
                        val tmpDir = cacheDir
                        val videoFile = File.createTempFile(holder.attachment_id, "mp4", tmpDir)
                        val videoThumbFile = File.createTempFile(holder.attachment_id + "-thumb", "jpeg", tmpDir)
                        var os: FileOutputStream? = null

                        try {
                            os = FileOutputStream(videoFile)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                        inputStream?.let {
                            Util.copy(it, os)
                            it.close()
                        }

                        os?.close()

                        try {
                            os = FileOutputStream(videoThumbFile)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                        // The video's thumbnail bitmap is saved as a JPEG at quality 100 into its
                        // own file. The video and the thumbnail are uploaded as "id.mp4" and
                        // "id-thumb.jpeg", and uploadSuccess tells them apart by "-thumb".
                        holder.thumbnailBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, os)
                        os?.close()
                        uploadToS3(videoFile, String.format("%s.mp4", holder.attachment_id), BaseActivity.UploadType.ATTACHMENT, this)
                        uploadToS3(videoThumbFile, String.format("%s-thumb.jpeg", holder.attachment_id), BaseActivity.UploadType.ATTACHMENT, this)

                    }
                    holder.type_id == 3 -> uploadSuccess(holder.remoteUri, holder.attachment_id)

                    holder.type_id == 4 -> uploadSuccess(holder.remoteUri, holder.attachment_id)
                }
            }
        } else {
            sendComment(commentID)
        }
    }

    private fun sendComment(comment_id: String) {
        // Builds the request from the trimmed text, the mentions, the reply target and the
        // uploaded attachment URLs, then submits it.
        var text = commentText?.text.toString().trim()

        // Anonymous mentions are sent as {userId} placeholders
        for (mention in mentions) {
            if (mention.anonymous_flag == 1) {
                text = text.replace("@Anonymous", String.format("{%s}", mention.userId))
            }
        }

        val request = CreateCommentRequest()
        request.comment_id = comment_id
        request.text = text

        request.attachments = ArrayList()
        request.mentions = mentions
        val replyComment = replyComment
        // Replies stay one level deep. When the target is top level (no parentCommentId), reply_id
        // is the target itself; when the target is a reply, reply_id is its parent. For example,
        // answering reply R under comment C sends C's id.
        if (replyComment != null && replyComment.parentCommentId.isNullOrEmpty()) {
            request.reply_id = replyId
        } else if (replyComment != null) {
            request.reply_id = replyComment.parentCommentId
        }

        // remoteUri and thumbnailUri here are the URLs stored by uploadSuccess, or the picker's
        // own URIs for link attachments.
        for (holder in attachmentUris) {
            val attachment = Attachment()
            attachment.thumbnailUrl = holder.thumbnailUri
            attachment.url = holder.remoteUri
            attachment.attachmentId = holder.attachment_id
            attachment.typeId = holder.type_id
            attachment.createdDate = java.util.Date().time
            request.attachments?.add(attachment)
        }

        // Makes the next first-page reload hide the keyboard; with empty text, forceScroll also
        // sends the view to the bottom.
        shouldScroll = true

        if (request.text.isNullOrEmpty()) {
            forceScroll = true
        }

        compositeDisposable?.add(userManager!!.submitCommentToPost(request, post)
                .subscribe(SendCommentConsumer(this), object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(throwable: Throwable) {
                        Toast.makeText(this@CommentDetailActivity, "Error submitting comment to post. Please try again later.", Toast.LENGTH_LONG).show()
                    }
                }))
    }


    /**
     * Adds a LocalAttachmentHolder for each successful result. 32697 carries a picked media URI,
     * 1000 is the camera photo, and 1001 and 1002 carry holders from the YouTube and Vimeo
     * pickers. Each path refreshes the attachment row and collapses the picker icons.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            requestCode == 32697 -> if (resultCode == Activity.RESULT_OK) {

                data?.data?.let {
                    var scaledImage: Bitmap
                    var uri: Uri = it
                    val holder = LocalAttachmentHolder()
                    holder.attachment_id = UUID.randomUUID().toString()

                    // Util.returnMediaType classifies the picked URI. Images are scaled to at most
                    // 1024 and saved to MediaStore again, and the holder points at that new entry.
                    when (Util.returnMediaType(uri.toString())) {
                        1 -> {
                            scaledImage = Util.scaleDown(MediaStore.Images.Media.getBitmap(contentResolver, uri), 1024f, true)
                            holder.localUri = Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, scaledImage, "Lyf-Upload-" + java.util.Date().time, null))
                            holder.type_id = 1
                        }
                        else -> when (Util.returnMediaType(uri.toString())) {
                            2 -> {
                                val input = contentResolver?.openInputStream(uri)
                                val tmpDir = cacheDir
                                val videoFile = File.createTempFile(holder.attachment_id, "mp4", tmpDir)
                                val shortenedVideoFile = File.createTempFile(holder.attachment_id + "-shortened", "mp4", tmpDir)
                                var os: FileOutputStream? = null

                                try {
                                    os = FileOutputStream(videoFile)
                                } catch (e: FileNotFoundException) {
                                    e.printStackTrace()
                                }

                                input?.let {
                                    Util.copy(input, os)
                                    it.close()
                                }
                                os?.close()

                                // Keep only the first 60 seconds of the video
                                Mp4Cutter.startTrim(videoFile, shortenedVideoFile, 0, 60000)

                                uri = Uri.fromFile(shortenedVideoFile)
                                holder.localUri = uri
                                // The thumbnail comes from the full copy, not the trimmed file.
                                holder.thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(videoFile.absolutePath, MediaStore.Images.Thumbnails.MINI_KIND)
                                holder.type_id = 2

                            }
                        }
                    }
                    attachmentUris.add(holder)
                    updateAttachmentView()
                    setMediaOptionsOpen(false)
                }
            }

            requestCode == 1000 && resultCode == Activity.RESULT_OK -> {

                var uri: Uri
                // The camera image is read back from the FileProvider URI, scaled to 1024, and
                // rotated by its EXIF orientation. For example, ORIENTATION_ROTATE_90 gives 90
                // degrees from exifToDegrees and the bitmap is turned 90 degrees.
                val roughBitmap = MediaStore.Images.Media.getBitmap(contentResolver, currentPhotoUri)
                val scaledBitmap = Util.scaleDown(roughBitmap, 1024f, true)

                try {
                    val exifInterface = ExifInterface(photoFile!!.absolutePath)
                    val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    val degrees = BitmapLoadUtils.exifToDegrees(orientation)
                    val matrix = Matrix()

                    if (orientation != ExifInterface.ORIENTATION_UNDEFINED)
                        matrix.preRotate(degrees.toFloat())

                    val rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                            scaledBitmap.width, scaledBitmap.height, matrix, true)

                    val path = MediaStore.Images.Media.insertImage(contentResolver, rotatedBitmap, "Lyf-Upload-" + java.util.Date().time, null)
                    uri = Uri.parse(path)

                    val holder = LocalAttachmentHolder()
                    holder.localUri = uri
                    // createAttachmentId was set in openCamera just before the capture intent
                    // started.
                    holder.attachment_id = createAttachmentId
                    holder.type_id = 1

                    attachmentUris.add(holder)
                    updateAttachmentView()
                } catch (e: IOException) {
                    e.printStackTrace()
                    val path = MediaStore.Images.Media.insertImage(contentResolver, scaledBitmap, "Lyf-Upload-" + java.util.Date().time, null)
                    uri = Uri.parse(path)
                    val holder = LocalAttachmentHolder()
                    holder.localUri = uri
                    holder.attachment_id = createAttachmentId
                    holder.type_id = 1

                    attachmentUris.add(holder)
                    updateAttachmentView()
                }

                setMediaOptionsOpen(false)
            }
            requestCode == 1001 && resultCode == Activity.RESULT_OK -> {
                // The picker must return its holder under this key; the non-null cast throws when
                // the extra is missing.
                val holder = data?.extras?.get("YOUTUBE_ATTACHMENT_KEY") as LocalAttachmentHolder
                attachmentUris.add(holder)
                updateAttachmentView()
                setMediaOptionsOpen(false)
            }
            requestCode == 1002 && resultCode == Activity.RESULT_OK -> {
                val holder = data?.extras?.get("VIMEO_ATTACHMENT_KEY") as LocalAttachmentHolder
                attachmentUris.add(holder)
                updateAttachmentView()
                setMediaOptionsOpen(false)
            }
        }

    }


    /**
     * Sets the send button and the row's visibility from the attachment count. Send stays enabled
     * with attachments even when the text is empty. A new horizontal adapter is set on every call.
     */
    fun updateAttachmentView() {
        attachmentRecyclerView.adapter?.notifyDataSetChanged()
        if (attachmentUris.size > 0) {
            commentPost?.alpha = 1f
            commentPost?.isEnabled = true
            attachmentRecyclerView.visibility = View.VISIBLE
        } else {
            if (commentText!!.text!!.trim().isEmpty()) {
                commentPost?.alpha = .5f
                commentPost?.isEnabled = false
            }
            attachmentRecyclerView.visibility = View.GONE
        }
        attachmentRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        attachmentRecyclerView.adapter = Adapters.LocalAttachmentsAdapter(attachmentUris, this, this, false)

    }


    /**
     * Closed shows only the quick-attach icon; open hides it, shows gallery, YouTube, Vimeo and
     * camera, and plays a sound.
     */
    internal fun setMediaOptionsOpen(open: Boolean) {
        if (!open) {
            attachmentOptionsExpanded = false
            expandCommentMediaOptions?.rotation = 0f
            quickAttachComment?.visibility = View.VISIBLE

            attachGalleryIcon?.visibility = View.GONE
            attachYoutubeIcon?.visibility = View.GONE
            attachVimeoIcon?.visibility = View.GONE
            attachCameraIcon?.visibility = View.GONE
        } else {
            AudioManager.getInstance(this)
                    ?.playSound(R.raw.ui_arrowtomedia)
            attachmentOptionsExpanded = true
            expandCommentMediaOptions?.rotation = 180f
            quickAttachComment?.visibility = View.GONE
            attachGalleryIcon?.visibility = View.VISIBLE
            attachYoutubeIcon?.visibility = View.VISIBLE
            attachVimeoIcon?.visibility = View.VISIBLE
            attachCameraIcon?.visibility = View.VISIBLE
        }
    }

    /**
     * Removes the tapped attachment; position must be a valid index into attachmentUris.
     */
    override fun itemWasClicked(position: Int) {
        attachmentUris.removeAt(position)
        attachmentRecyclerView.adapter?.notifyDataSetChanged()
        updateAttachmentView()
    }


    /**
     * Called once per finished upload, and directly for link attachments. The first holder whose
     * attachment_id appears in the file name is updated, then the comment is sent if every holder
     * is marked uploaded.
     */
    override fun uploadSuccess(url: String, fileName: String) {
        var allUploadedSuccessfully = true
        // Only the first attachment whose id appears in the uploaded file name is updated
        for (attachmentHolder in attachmentUris) {
            // Matching is by substring of the upload name, so "id.mp4" and "id-thumb.jpeg" both
            // find the holder with that id.
            if (fileName.contains(attachmentHolder.attachment_id!!)) {
                when (attachmentHolder.type_id) {
                    1 -> {
                        attachmentHolder.isUploadedSuccessfully = true
                        attachmentHolder.remoteUri = url
                        attachmentHolder.thumbnailUri = attachmentHolder.remoteUri
                    }
                    2 -> {
                        // For videos either upload can finish first. For example, "id-thumb.jpeg"
                        // sets thumbnailUri, then "id.mp4" sets remoteUri, and only then is the
                        // holder marked.
                        if (fileName.contains("-thumb")) {
                            attachmentHolder.thumbnailUri = url
                        }else if (!fileName.contains("-thumb")){
                            attachmentHolder.remoteUri = url
                        }

                        // Both the file and its thumbnail must be uploaded
                        if (!attachmentHolder.remoteUri.isNullOrBlank() && !attachmentHolder.thumbnailUri.isNullOrBlank()){
                            attachmentHolder.isUploadedSuccessfully = true
                        }
                    }
                }
                break
            }
        }

        // Any holder still unmarked means more callbacks are awaited, and the method returns
        // without sending.
        for (attachmentHolder in attachmentUris) {
            if (!attachmentHolder.isUploadedSuccessfully) {
                allUploadedSuccessfully = false
            }
        }
        if (allUploadedSuccessfully) {
            sendComment(commentID)
        } else {
            return
        }
    }

    /**
     * Only informs the user; it does not clear the attachments or reset any upload state.
     */
    override fun uploadFailed() {
        Toast.makeText(
            this,
            "An error occured uploading your media. Please try again later.",
            Toast.LENGTH_LONG
        ).show()
    }

    override fun userDeselected(user: Creator) {

    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }

    override fun trimFinished(output: File) {
    }

    // Typing "@" opens the tag list with the experience's followers whose names match what follows
    // it; a space after the name, or removing the "@", closes it again.
    fun textChangeHandler(context: CommentDetailActivity): (String) -> Unit = { text ->
        val at = text.lastIndexOf('@')
        if (at >= 0 && !text.substring(at).contains(' ')) {
            // For "hi @ka" the '@' is at 3 and the query is "ka". Each keystroke while tagging
            // starts a new follower search, and each reply replaces the chip adapter.
            tagMode = true
            tagIndex = at
            beat?.let { followed ->
                compositeDisposable?.add(userManager!!.getFollowersForBeat(followed, 1, text.substring(at + 1)).subscribe({ users ->
                    tagUserFeed?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    tagUserFeed?.adapter = Adapters.TagUserChipAdapter(users, context, context)
                    // tagMode is checked again because the tag may have closed while the search
                    // was in flight; an empty result also keeps the list hidden.
                    tagUserFeed?.visibility = if (tagMode && users.isNotEmpty()) View.VISIBLE else View.GONE
                }, { it.printStackTrace() }))
            }
        } else if (tagMode) {
            // Closing clears the tag state and hides the chips; this branch runs only when a tag
            // was open.
            tagMode = false
            tagIndex = -1
            tagUserFeed?.visibility = View.GONE
        }
    }

    // When the keyboard shrinks the comments, they scroll by as much, so what was in view stays in view.
    fun layoutChangeListener(activity: CommentDetailActivity) =
        View.OnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) {
                // The scroll is posted so it runs after the layout pass. For example, a keyboard
                // that moves the bottom from 1800 to 1100 pixels scrolls the content by 700.
                activity.nestedScrollView.post { activity.nestedScrollView.smoothScrollBy(0, oldBottom - bottom) }
            }
        }
}
