/*
 * On a long press this plays a feedback sound, then picks one of three bottom sheets by ownership:
 * a delete sheet for the comment's author, a report-or-delete sheet for the beat's creator, and a
 * report sheet for everyone else. The checks run in that order, so a user who wrote the comment
 * and also owns the beat gets the plain delete sheet. On every path the sheet is shown first, then
 * forcePendingTx is called on the activity, and the method returns true so the long press counts
 * as consumed.
 */
package com.velredex.android.Utility

import android.util.Log
import android.view.View
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Comment
import com.velredex.android.Fragments.BottomSheet.DeleteCommentBottomSheet
import com.velredex.android.Fragments.BottomSheet.ReportBottomSheet
import com.velredex.android.Fragments.BottomSheet.ReportDeleteBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Constants

class CommentLongPressMenu (
    private val context: CommentDetailActivity,
    private val comment: Comment,
    private val beat: Beat
): View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        AudioManager.getInstance(context)?.playSound(R.raw.ui_longhold)

        // userManager is force-unwrapped here and again below, so a null manager throws
        // NullPointerException after the sound has played and before any sheet appears.
        if (comment.creator.userId == context.userManager!!.user.userId) {
            //User owns this comment. Delete
            val frag =
                DeleteCommentBottomSheet.newInstance(comment, context)
            frag.show(context.supportFragmentManager, frag.tag)
            context.forcePendingTx()
            return true
        }
        //User does not own this comment. Check if user owns the beat
        if (beat.creator.userId == context.userManager!!.user.userId) {
            Log.e("INFO", "OWNS BEAT")
            val frag = ReportDeleteBottomSheet.newInstance(
                context,
                Constants.ReportType.COMMENT,
                comment.commentId, comment
            )
            frag.show(context.supportFragmentManager, frag.tag)
            context.forcePendingTx()
            return true
        }
        Log.e("INFO", "OWNS BEAT")
        //User does not own the beat. Just report
        val frag = ReportBottomSheet.newInstance(
            context,
            Constants.ReportType.COMMENT, comment.commentId
        )
        frag.show(context.supportFragmentManager, frag.tag)
        context.forcePendingTx()
        return true
    }
}
