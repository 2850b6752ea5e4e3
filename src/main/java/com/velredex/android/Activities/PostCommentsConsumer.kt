/*
 * Handles one page of comments returned from a load request by merging it into the activity's
 * comment list and redrawing the screen. Each response is recorded once per page number. The "view
 * all" control and the loadedAllComments flag are set from page counts and item counts, and a 21st
 * item is dropped before display. The list is then flattened, appended and drawn, and any loaded
 * comment whose id equals goToCommentID gets a GoToCommentRunnable posted to the UI thread.
 */
package com.velredex.android.Activities

import android.util.Log
import android.view.View
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.CommentResponse
import com.velredex.android.Util.Util
import io.reactivex.functions.Consumer

class PostCommentsConsumer(internal val activity: CommentDetailActivity, private val page : Int) : Consumer<CommentResponse> {
    @Override
    override fun accept(data: CommentResponse) {
        activity.comments.clear()
        var allComments: MutableList<Comment> = java.util.ArrayList()
        if (data.data != null) {
            allComments.addAll(data.data!!)
        }
        activity.mostRecentCommentResponse = data
        Log.e("INFO", "GOT RESPONSE: PG: " + data.page_number)
        Log.e("INFO", "GOT RESPONSE: TOTAL: " + data.page_count)
        var alreadyIn = false
        // Keeps commentResponses to one entry per page_number; for a repeated page, the first
        // stored response stays in the list.
        for (r in activity.commentResponses) {
            if (r.page_number == data.page_number) {
                alreadyIn = true
                break
            }
        }
        if (!alreadyIn) {
            activity.commentResponses.add(data)
        }
        // When the server returns no page number or a different one, the requested page becomes
        // the current page.
        if (data.page_number == null || data.page_number != page) {
            activity.currentPageNo = page
        }
        // a full page (21 items) or missing pages means more comments can be loaded
        if (((data.data != null && data.data!!.size == 21) || activity.commentResponses
                .size != data.page_count) && (data.data == null || data.data!!.size != 0)
        ) {
            // Example: with page_count 3 and one stored response, the control stays visible and
            // loadedAllComments stays false.
            if (activity.commentResponses.size != data.page_count) {
                activity.viewAllComments.visibility = View.VISIBLE
                activity.loadedAllComments = false
            }
        } else if (data.data != null && data.data!!.size == 0) {
            activity.viewAllComments.visibility = View.GONE
            activity.loadedAllComments = true
        }

        // Only the first 20 items of a 21-item response are shown; the extra item only signals
        // that more can be loaded.
        if (data.data != null && data.data!!.size == 21) {
            allComments.removeAt(20)
        }

        for (comment in allComments) {
            for (existingComment: Comment in activity.comments) {
                if (existingComment.commentId == comment.commentId) {
                    allComments.remove(comment)
                }
            }
        }

        activity.comments.addAll(activity.flatPackComments(allComments))
        activity.currentlyLoading = false
        activity.loadCommentDataToView(activity.comments, false)
        Util.hideKeyboard(activity.commentText!!)

        // go to the requested comment if it was loaded
        for (comment in activity.comments) {
            if (comment.commentId == activity.goToCommentID!!) {
                Log.e("INFO", "MATCHES GO TO COMMENT ID, POS: " + activity.comments.indexOf(comment))
                activity.runOnUiThread(GoToCommentRunnable(this, comment))
            }
        }
    }
}
