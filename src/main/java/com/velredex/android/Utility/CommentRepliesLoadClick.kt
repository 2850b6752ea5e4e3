/*
 * Taps ask the activity to load a comment's replies and insert them at that comment's position in
 * the full comment list.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.CommentExpansionContainer
import kotlin.jvm.internal.Ref

class CommentRepliesLoadClick (
    private val context: CommentDetailActivity,
    private val parentContainerFromList: Ref.ObjectRef<Any?>,
    private val totalCommentList: List<Comment?>,
    private val comment: Comment?
): View.OnClickListener {
    /**
     * The container is read from the Ref when the tap happens, so values assigned after
     * construction are used. A null container passes the cast, and indexOf gives -1 if the comment
     * is not in the list.
     */
    override fun onClick(v: View?) {
        context.loadAndInsertReplies(
            parentContainerFromList.element as CommentExpansionContainer?,
            totalCommentList.indexOf(comment)
        )
    }
}
