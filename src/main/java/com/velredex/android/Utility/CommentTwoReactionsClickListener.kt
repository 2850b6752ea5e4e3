/*
 * Opens a bottom sheet that lists the reactions on the comment in the holder when the view is
 * clicked.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Comment
import com.velredex.android.Fragments.BottomSheet.CommentReactionListBottomSheet
import kotlin.jvm.internal.Ref

class CommentTwoReactionsClickListener (
    private val comment2: Ref.ObjectRef<Comment>,
    private val context: BaseActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val commentReactionListBottomSheet = CommentReactionListBottomSheet.newInstance(comment2.element, context)
        commentReactionListBottomSheet.show(context.supportFragmentManager, commentReactionListBottomSheet.tag)
        // show commits its fragment transaction asynchronously, so the activity's forcePendingTx
        // is called right after it.
        context.forcePendingTx()
    }
}
