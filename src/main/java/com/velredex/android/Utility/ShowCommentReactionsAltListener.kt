/*
 * On click, builds a reaction list bottom sheet for the comment currently held in the Ref and
 * shows it through the activity's support fragment manager.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Comment
import com.velredex.android.Fragments.BottomSheet.CommentReactionListBottomSheet
import kotlin.jvm.internal.Ref

internal class ShowCommentReactionsAltListener(private val comment: Ref.ObjectRef<Comment>, private val context: BaseActivity) : View.OnClickListener{
    override fun onClick(view: View?) {
        val dialog = CommentReactionListBottomSheet.newInstance(comment.element,context)
        dialog.show(context.supportFragmentManager, dialog.tag)
        // show only commits the fragment transaction without executing it at once, and
        // forcePendingTx is then called on the activity.
        context.forcePendingTx()
    }
}
