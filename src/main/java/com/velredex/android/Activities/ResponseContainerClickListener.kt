/*
 * When the response area is tapped, opens the bottom sheet that lists reactions for the activity's
 * post, then calls the activity's forcePendingTx.
 */
package com.velredex.android.Activities

import android.view.View
import com.velredex.android.Fragments.BottomSheet.PostReactionListBottomSheet

class ResponseContainerClickListener(private val consumer: SendCommentConsumer) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        // The activity's post must be non-null here, or the !! throws.
        val bsd: PostReactionListBottomSheet = PostReactionListBottomSheet.newInstance(consumer.activity.post!!, consumer.activity)
        bsd.show(consumer.activity.supportFragmentManager, bsd.tag)
        consumer.activity.forcePendingTx()
    }
}
