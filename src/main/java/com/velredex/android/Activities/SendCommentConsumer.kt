/*
 * Runs after a comment is sent successfully: it counts the use, logs a Comment_Created analytics
 * event, and resets the compose state so the next comment starts empty with a new id. It then
 * rebuilds the response bar from the post's support list. One icon is shown for each reaction type
 * with a positive count, and those counts are totalled. Finally it sets the comment and reaction
 * labels and calls beatDataUpdated.
 */
package com.velredex.android.Activities

import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.DataModels.Responses.MessageResponse
import com.velredex.android.R
import io.reactivex.functions.Consumer
import java.util.UUID

class SendCommentConsumer(val activity: CommentDetailActivity) : Consumer<MessageResponse> {
    @Override
    override fun accept(data: MessageResponse) {
        // Adds one to the stored total_usage_count on each successful send.
        activity.prefs.setLong(R.string.total_usage_count, activity.prefs.getLong(R.string.total_usage_count) + 1)
        FirebaseAnalytics.getInstance(activity.applicationContext).logEvent("Comment_Created", null)
        if (activity.commentText != null) {
            activity.commentText!!.setText("")
        }
        activity.attachmentUris = ArrayList()
        activity.updateAttachmentView()
        activity.setMediaOptionsOpen(false)
        // A new random id is assigned for the next comment to be sent.
        activity.commentID = UUID.randomUUID().toString()
        activity.replyId = ""
        activity.replyComment = null
        activity.mentions = ArrayList()
        // All five icons are hidden first, so only types that still have a positive count are
        // shown again below.
        if (activity.react1Image != null) {
            activity.react1Image!!.visibility = View.GONE
        }
        if (activity.react2Image != null) {
            activity.react2Image!!.visibility = View.GONE
        }
        if (activity.react3Image != null) {
            activity.react3Image!!.visibility = View.GONE
        }
        if (activity.react4Image != null) {
            activity.react4Image!!.visibility = View.GONE
        }
        if (activity.react5Image != null) {
            activity.react5Image!!.visibility = View.GONE
        }
        // Example: support entries of type 1 with count 2 and type 3 with count 1 give
        // reactionCount 3 and show icons 1 and 3; types outside 1 to 5 add to the total but show
        // no icon.
        var reactionCount = 0
        for (s in activity.post!!.support) {
            if (s.count > 0) {
                reactionCount += s.count
                if (s.typeId != null && s.typeId == 1) {
                    if (activity.react1Image != null) {
                        activity.react1Image!!.visibility = View.VISIBLE
                    }
                } else if (s.typeId != null && s.typeId == 2) {
                    if (activity.react2Image != null) {
                        activity.react2Image!!.visibility = View.VISIBLE
                    }
                } else if (s.typeId != null && s.typeId == 3) {
                    if (activity.react3Image != null) {
                        activity.react3Image!!.visibility = View.VISIBLE
                    }
                } else if (s.typeId != null && s.typeId == 4) {
                    if (activity.react4Image != null) {
                        activity.react4Image!!.visibility = View.VISIBLE
                    }
                } else if (s.typeId != null && s.typeId == 5) {
                    if (activity.react5Image != null) {
                        activity.react5Image!!.visibility = View.VISIBLE
                    }
                }
            }
        }
        if (reactionCount <= 0 && activity.post!!.commentCount <= 0) {
            if (activity.responseBar != null) {
                activity.responseBar!!.visibility = View.GONE
            }
        } else {
            // The listener is given this consumer so that, when tapped, it can reach the activity
            // and its post.
            activity.responseContainer.setOnClickListener(ResponseContainerClickListener(this))
            if (activity.responseBar != null) {
                activity.responseBar!!.visibility = View.VISIBLE
            }
            if (activity.commentCount != null) {
                // The post's count plus one is shown: 0 gives "1 Comment", 4 gives "5 Comments",
                // and a sum of 0 gives empty text.
                activity.commentCount!!.text = if (activity.post!!.commentCount + 1 != 0) String.format("%s Comment%s", activity.post!!.commentCount + 1, if (activity.post!!.commentCount + 1 > 1) "s" else "") else ""
            }
            if (activity.reactCount != null) {
                activity.reactCount!!.text = if (reactionCount != 0) Integer.toString(reactionCount) else ""
            }
        }
        activity.beatDataUpdated()
    }
}
