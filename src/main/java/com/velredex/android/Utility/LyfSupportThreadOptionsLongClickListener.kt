/*
 * Long-pressing a support thread plays the long-hold sound and shows the support options bottom
 * sheet for that thread. It then returns true, so the press counts as handled.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.Fragments.BottomSheet.LyfSupportOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

class LyfSupportThreadOptionsLongClickListener(private val context: BaseActivity, private val thread: ChatThread) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        context.apply {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_longhold)
            LyfSupportOptionsBottomSheet.newInstance(thread, context).run {
                this.show(supportFragmentManager, tag)
            }
            // Runs after show(), which only queues the sheet's fragment transaction.
            forcePendingTx()
        }
        return true
    }
}
