package com.velredex.android.Activities

import com.velredex.android.DataModels.Comment

/**
 * Scrolls the comment screen to the comment a link or notification named, once its row is laid out.
 */
internal class GoToCommentRunnable(private val consumer: PostCommentsConsumer, private val comment: Comment) : Runnable {
    override fun run() {
        val activity = consumer.activity
        val position = activity.comments.indexOf(comment)
        activity.beatComments.post {
            val row = activity.beatComments.layoutManager?.findViewByPosition(position) ?: return@post
            activity.nestedScrollView.smoothScrollTo(0, activity.beatComments.top + row.top)
        }
    }
}
