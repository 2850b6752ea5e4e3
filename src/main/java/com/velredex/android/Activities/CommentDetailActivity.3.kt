package com.velredex.android.Activities

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.CommentExpansionContainer
import com.velredex.android.DataModels.CommentResponse
import com.velredex.android.DataModels.Post
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Adapters
import io.reactivex.functions.Consumer

/**
 * Screen showing a post's comments. It pages them in from the server and inserts reply pages under
 * their parent comment.
 */
class CommentDetailActivity : BaseActivity(), Interfaces.UserSelectionInterface,
    Interfaces.CommentReplyInterface, Adapters.ViewHolderCallback,
    Interfaces.UploadInterface, Interfaces.VideoEditInterface {

    private var beat: Beat? = null
    lateinit var beatComments: RecyclerView
    private lateinit var comment: LinearLayout
    var commentText: EditText? = null
    var currentPageNo: Int = 0
    private var goToCommentID: String? = null
    var mostRecentCommentResponse: CommentResponse? = null
    var post: Post? = null
    /**
     * Server pages received so far, at most one per page_number. Their count drives which page is
     * requested next.
     */
    val commentResponses: MutableList<CommentResponse> = mutableListOf()
    val comments: MutableList<Comment> = mutableListOf()
    /**
     * Expansion state shared with the comment adapter.
     */
    private val expanded: MutableList<CommentExpansionContainer> = mutableListOf()

    /**
     * Method for loading new comment reply page
     * and inserting it into the comment list.
     * @param parent CommentExpansionContainer instance of parent.
     * @param pos Int pos of parent.
     */
    fun loadAndInsertReplies(parent: CommentExpansionContainer?, pos: Int) {
        if (parent != null) {
            Log.e("INFO", "PARENT LOADED: " + parent.pagesLoaded)
            // This requests the page after the last one loaded for this parent. pagesLoaded is not
            // advanced here.
            this.compositeDisposable?.add(this.getUserManager()!!.getCommentReplies(parent.parent_comment, parent.pagesLoaded+1)
                .subscribe( object: Consumer<List<Comment>> {
                    override fun accept(data:List<Comment>) {
                        val finalData: MutableList<Comment> = mutableListOf()
                        finalData.addAll(data)
                        // Replies are reversed before insertion, so the inserted block is in the
                        // opposite order to what the server returned.
                        finalData.reverse()
                        // The loop runs over a snapshot, so removing from finalData inside it does
                        // not throw ConcurrentModificationException. Any reply whose commentId is
                        // already in comments is skipped. The cost is replies times existing
                        // comments.
                        for (comment: Comment in finalData.toList()) {
                            for (existing_comment: Comment in this@CommentDetailActivity.comments) {
                                if (existing_comment.commentId == comment.commentId) {
                                    finalData.remove(comment)
                                }
                            }
                        }
                        // Replies go directly after the parent row. pos + 1 must not exceed
                        // comments.size, or addAll throws IndexOutOfBoundsException.
                        this@CommentDetailActivity.comments.addAll(pos+1, flatPackComments(finalData))
                        this@CommentDetailActivity.loadCommentDataToView(comments, false)
                    }
                }, object: Consumer<Throwable> {
                    override fun accept(e:Throwable) {
                        e.printStackTrace()
                        // Any failure clears the loading flag so another load can start, and shows
                        // a toast.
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
        // The adapter is created once and holds the same comments and expanded lists by reference.
        // Later mutations of those lists become visible through notifyDataSetChanged. beat must be
        // set by the first call, or the !! throws.
        if (this@CommentDetailActivity.beatComments.adapter == null) {
            this@CommentDetailActivity.beatComments.layoutManager = LinearLayoutManager(this)
            this@CommentDetailActivity.beatComments.adapter = Adapters.PostCommentAdapter(
                this@CommentDetailActivity.comments, this@CommentDetailActivity.expanded,
                this@CommentDetailActivity.beat!!, this, this)
        }
        else this@CommentDetailActivity.beatComments.adapter?.notifyDataSetChanged()

        this@CommentDetailActivity.post?.creator?.userId == this@CommentDetailActivity.getUserManager()!!.user.userId
    }

    // Method for refreshing activity data.
    override fun refreshData() {
        super.refreshData()
        // The post is refreshed only while the comment box is empty. If commentText is null, the
        // nullable toString() yields "null", which is not empty, so nothing is refreshed.
        if (this.post != null) if (this.commentText?.text.toString().isEmpty()) this.compositeDisposable?.add(this.getUserManager()!!.getPost(this.post)
            .subscribe( object: Consumer<Post> {
                override fun accept(data: Post) {
                    this@CommentDetailActivity.post = data
                    this@CommentDetailActivity.beatDataUpdated()
                    // This is set before the request; every result handler clears it again.
                    this@CommentDetailActivity.currentlyLoading = true
                    // Comments are re-requested only while on page 0 or 1, so deeper paging is not
                    // reset by a refresh.
                    if (this@CommentDetailActivity.currentPageNo == 1 || this@CommentDetailActivity.currentPageNo == 0) this@CommentDetailActivity.requestPostComments(1)
                }
            }, Consumer<Throwable> { e -> e.printStackTrace() }))
    }

    /**
     * Method for requesting first server page of post comments.
     * @param page Int page number
     */
    private fun requestPostComments(page: Int) {
        if (page == 1) Log.e("INFO", "GET NEXT PAGE OF COMMENTS, PG: 1")
        // On page 1 with a target comment, the page holding that comment is fetched instead of the
        // normal first page.
        if (goToCommentID != null && page == 1) this.compositeDisposable?.add(this.getUserManager()!!.getCommentHighlight(this.post, goToCommentID).subscribe(
            object: Consumer<CommentResponse> {
                override fun accept(data: CommentResponse) {
                    // The list is cleared before the first page is added, so a reload replaces the
                    // old comments instead of duplicating them.
                    if (page == 1) this@CommentDetailActivity.comments.clear()
                    val finalData: MutableList<Comment> = mutableListOf()
                    if (data.data != null) finalData.addAll(data.data!!)
                    this@CommentDetailActivity.mostRecentCommentResponse = data
                    // At most one response is kept per page_number, which keeps
                    // commentResponses.size a count of distinct pages.
                    if (this@CommentDetailActivity.commentResponses.none { it.page_number == data.page_number }) this@CommentDetailActivity.commentResponses.add(data)
                    this@CommentDetailActivity.currentPageNo = page
                    this@CommentDetailActivity.comments.addAll(flatPackComments(finalData))
                    this@CommentDetailActivity.currentlyLoading = false
                    this@CommentDetailActivity.loadCommentDataToView(comments, false)
                }
            },
            object: Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    e.printStackTrace()
                    this@CommentDetailActivity.currentlyLoading = false
                    Toast.makeText(this@CommentDetailActivity, "Oops! We can't load comments for this post.", Toast.LENGTH_LONG).show()
                }
            }))
        else this.compositeDisposable?.add(this.getUserManager()!!.getCommentsForPost(this.post, 1)
            .subscribe(object: Consumer<CommentResponse> {
                override fun accept(data: CommentResponse) {
                    // A page-1 response replaces the current list; later pages merge into it.
                    if (page == 1) this@CommentDetailActivity.comments.clear()
                    val finalData: MutableList<Comment> = mutableListOf()
                    if (data.data != null) finalData.addAll(data.data!!)
                    this@CommentDetailActivity.mostRecentCommentResponse = data
                    Log.e("INFO", "GOT RESPONSE: PG: " + data.page_number)
                    Log.e("INFO", "GOT RESPONSE: TOTAL: " + data.page_count)
                    var exists: Boolean = false
                    // This checks for duplicate pages so that commentResponses.size stays a count
                    // of distinct pages for the paging checks below.
                    for (existing: CommentResponse in this@CommentDetailActivity.commentResponses) {
                        if (existing.page_number == data.page_number) exists = true
                    }
                    if (!exists) this@CommentDetailActivity.commentResponses.add(data)
                    if (data.page_number == null || (data.page_number!! != page)) { this@CommentDetailActivity.currentPageNo = page }
                    // Only a non-null empty page marks everything as loaded. A null page does not
                    // count as empty here.
                    if (data.data != null && data.data?.size == 0) {
                        this@CommentDetailActivity.viewAllComments.visibility = View.GONE
                        this@CommentDetailActivity.loadedAllComments = true
                    } else if (data.data?.size == 21 || this@CommentDetailActivity.commentResponses.size != data.page_count) {
                        // This compares the number of distinct pages cached with the server's
                        // total. For example, 1 cached out of 3 keeps "view all" visible and
                        // loadedAllComments false.
                        if (this@CommentDetailActivity.commentResponses.size != data.page_count) {
                            this@CommentDetailActivity.viewAllComments.visibility = View.VISIBLE
                            this@CommentDetailActivity.loadedAllComments = false
                        }
                        // When the server returns 21 items, the 21st (index 20) is dropped before
                        // merging, so at most 20 comments are added per page. For example, 21
                        // returned means 20 kept.
                        if (data.data != null && data.data?.size == 21) finalData.removeAt(20)
                    }
                    // This is the same commentId filter against comments, run over a copy so
                    // removal is allowed.
                    for (comment: Comment in finalData.toList()) {
                        for (existing_comment: Comment in this@CommentDetailActivity.comments) {
                            if (existing_comment.commentId == comment.commentId) {
                                finalData.remove(comment)
                            }
                        }
                    }
                    this@CommentDetailActivity.comments.addAll(flatPackComments(finalData))
                    this@CommentDetailActivity.currentlyLoading = false
                    this@CommentDetailActivity.loadCommentDataToView(comments, false)
                    // Scrolling happens once per request. shouldScroll is cleared so later page
                    // loads don't jump the view.
                    if (this@CommentDetailActivity.shouldScroll) {
                        Util.hideKeyboard(commentText!!)
                        // The view flings first and then scrolls fully down so it ends at the
                        // bottom.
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
        if (this.mostRecentCommentResponse != null) {
            Log.e("INFO", "COMMENTS CURRENT PAGE NUMBER: " + this.mostRecentCommentResponse!!.page_number)
            Log.e("INFO", "COMMENTS RESP SIZE: " + commentResponses.size)
            // If the latest page number is ahead of the number of cached pages, the page just
            // below it is fetched next. Otherwise the page after the cached count is fetched. For
            // example, latest 5 with 2 cached requests 4, and latest 2 with 2 cached requests 3.
            if (this.mostRecentCommentResponse!!.page_number!! > commentResponses.size) {
                Log.e("INFO", "COMMENTS MINUS ONE")
                // This throws if the latest response has no page_number.
                this.compositeDisposable?.add(this.getUserManager()!!.getCommentsForPost(this.post, this.mostRecentCommentResponse!!.page_number!!-1)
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
                            // Older pages are prepended at index 0, above everything already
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
                Log.e("INFO", "COMMENTS PLUS ONE")
                Log.e("INFO", "COMMENTS RESPONSES SIZE: " + commentResponses.size)
                this.compositeDisposable?.add(this.getUserManager()!!.getCommentsForPost(this.post, commentResponses.size + 1)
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
                            // Like the other branch, this page is prepended rather than appended.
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

}
