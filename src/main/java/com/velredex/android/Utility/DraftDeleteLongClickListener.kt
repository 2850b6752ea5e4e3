/*
 * Long-pressing a draft plays the long-hold sound and shows a bottom sheet for deleting that draft
 * over the current activity. Returning true marks the press as handled, so no ordinary click
 * follows it.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Fragments.BottomSheet.DeleteDraftBottomSheet
import com.velredex.android.R
import com.velredex.android.Room.DraftEntity
import com.velredex.android.Util.AudioManager

class DraftDeleteLongClickListener(private val context: BaseActivity, private val draft: DraftEntity) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        context.apply {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_longhold)
            DeleteDraftBottomSheet.newInstance(draft, context).run {
                this.show(supportFragmentManager, tag)
            }
            // Runs after show(), which only queues the sheet's fragment transaction.
            forcePendingTx()
        }
        return true
    }
}
