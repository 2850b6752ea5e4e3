/*
 * Shows a bottom sheet that lists the reactions on the post when the view is clicked.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Post
import com.velredex.android.Fragments.BottomSheet.PostReactionListBottomSheet

class PostReactionsClickListener (
    private val post: Post,
    private val context: BaseActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val reactionListBottomSheet = PostReactionListBottomSheet.newInstance(post, context)
        reactionListBottomSheet.show(context.supportFragmentManager, reactionListBottomSheet?.tag)
        // show only commits its fragment transaction asynchronously, and the activity's
        // forcePendingTx is called right after it.
        context.forcePendingTx()
    }
}
