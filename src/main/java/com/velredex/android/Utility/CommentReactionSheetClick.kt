/*
 * Taps open a bottom sheet that lists the reactions on a comment. forcePendingTx is called on the
 * activity right after show, in the same order the comment long-press menus use.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.DataModels.Comment
import com.velredex.android.Fragments.BottomSheet.CommentReactionListBottomSheet

class CommentReactionSheetClick(
    private val comment: Comment,
    private val context: CommentDetailActivity
): View.OnClickListener {
    override fun onClick(v: View?) {
        val frag = CommentReactionListBottomSheet.newInstance(comment, context)
        frag.show(context.supportFragmentManager, frag.tag)
        context.forcePendingTx()
    }
}
