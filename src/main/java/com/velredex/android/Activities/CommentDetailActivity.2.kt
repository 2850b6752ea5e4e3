package com.velredex.android.Activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.CommentExpansionContainer
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.Post
import com.velredex.android.R
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.LyfAvatar
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.UUID

// Reply and mention handling for comments, along with the activity's startup and the comment flattening helper.
// Members declared elsewhere in the class that this part uses:
//   val attachmentOptionsExpanded: Boolean
//   fun beatDataUpdated()
//   fun setupListViews()
//   fun bindViews()
//   internal fun setMediaOptionsOpen(z: Boolean)
class CommentDetailActivity : BaseActivity(), Interfaces.UserSelectionInterface, Interfaces.CommentReplyInterface, Adapters.ViewHolderCallback, Interfaces.UploadInterface, Interfaces.VideoEditInterface {
    private var post: Post? = null
    private var beat: Beat? = null
    private var comment: LinearLayout? = null
    private var commentText: EditText? = null
    lateinit var postAvatar: LyfAvatar
    private var commentID = ""
    private var replyId = ""
    private var replyComment: Comment? = null
    var following: List<Beat> = ArrayList()
        private set
    private var tagUserFeed: RecyclerView? = null
    private var tagIndex = -1
    private var mentions: MutableList<Creator> = ArrayList()
    private var tagMode = false
    private var deleting = false
    var comments: List<Comment> = ArrayList()
    var expanded: List<CommentExpansionContainer> = ArrayList()
    var currentlyLoading = false
    var loadedAllComments = false
    var forceScroll = false
    var currentPageNo = 0
    var goToCommentID: String? = null
    var shouldScroll = false
    var openKeyboard = false

    //Reply Interface
    override fun replyClicked(comment: Comment) {
        Util.openKeyboard(postAvatar)
        commentText?.requestFocus()
        // Tapping the comment already being replied to cancels the reply and removes its "@name "
        // prefix from the draft. Tapping any other comment makes that comment the reply target.
        if (replyId == comment.commentId) {
            replyId = ""
            replyOwnerId = comment.creator.userId
            replyComment = null
            if (comment.creator.anonymousFlag > 0) {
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
            mentions.add(comment.creator)
        }
        else {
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
                // replyComment can be set while replyId is empty. This happens after a reply was
                // toggled off through the first branch, so this case is treated as starting a new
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
                    // Switching the target to another comment first strips the old target's "@name
                    // " so that only the new mention is put in front of the draft.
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
        // A user who is already in mentions (matched by userId) is ignored, so nothing in tag mode
        // changes.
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
                // Keeps the text before tagIndex and replaces the rest with "@name ". tagIndex
                // must lie between 0 and the text length, or subSequence throws. For example, "hi
                // @jo" with tagIndex 3 becomes "hi @name ".
                it.setText(String.format("%s@%s ", commentText?.text!!.subSequence(0, tagIndex).toString(), user.displayName))
            }
            tagIndex = -1
            commentText?.setSelection(commentText?.text?.length ?: 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_detail)
        post = intent.extras?.get("POST") as Post?
        beat = intent.extras?.get("BEAT") as Beat?
        goToCommentID = intent.extras?.get("COMMENT_ID") as String?
        val deeplinkPostID = intent.extras?.getString("DEEP_LINK_VALUE")
        // extras!! means that starting this activity without extras throws here.
        openKeyboard = intent.extras!!.getBoolean("KEYBOARD_KEY", false)
        val replyComment = intent.extras?.get("REPLY_COMMENT") as Comment?
        if (post == null && deeplinkPostID == null && userManager!!.user != null) {
            // finish() only schedules the close, so the setup below still runs.
            finish()
        }
        // A new id is made each time the activity is created.
        commentID = UUID.randomUUID().toString()
        // Comment pages are numbered from 1.
        currentPageNo = 1
        bindViews()
        setupListViews()
        following = userManager!!.user.following
        // Runs after bindViews() so that commentText exists when the reply prefix is written.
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
        commentText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                // Typing collapses the attachment options panel.
                if (attachmentOptionsExpanded) {
                    setMediaOptionsOpen(false)
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        // A deep link with no Post passed in loads the post asynchronously. PostConsumer sets post
        // and beat and calls beatDataUpdated(). A load error closes the activity.
        if (deeplinkPostID != null && post == null) {
            compositeDisposable?.add(
                    userManager!!.getPostById(deeplinkPostID).subscribe(PostConsumer(this), Consumer<Throwable> { finish() })
            )
        } else {
            // The Beat falls back to the post's own beat when none was passed in.
            if (beat == null) {
                beat = post!!.beat
            }
            beatDataUpdated()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private class PostConsumer internal constructor(instance: CommentDetailActivity?) : Consumer<Post> {
        /**
         * The weak reference keeps a pending request from holding the activity in memory. If the
         * activity has already been collected, the result is dropped.
         */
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
     * Reverses the caller's list in place, then puts each comment right before its own replies.
     * The replies keep their order and are not flattened any deeper. For example, [A(replies r1,
     * r2), B] becomes [B, A, r1, r2].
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

}
