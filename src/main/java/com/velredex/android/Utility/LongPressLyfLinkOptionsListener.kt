/*
 * Long-press listener that plays a hold sound, shows an options bottom sheet built from the thread
 * and the activity, and then calls the activity's forcePendingTx.
 */
package com.velredex.android.Utility

import android.view.View

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.Fragments.BottomSheet.LyfLinkOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

internal class LongPressLyfLinkOptionsListener(
        private val context: BaseActivity,
        private val thread: ChatThread
) : View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        (AudioManager.getInstance(context))?.playSound(R.raw.ui_longhold)
        val lyfLinkOptionsBottomSheet = LyfLinkOptionsBottomSheet.newInstance(thread, context)
        lyfLinkOptionsBottomSheet.show(context.supportFragmentManager, lyfLinkOptionsBottomSheet.tag)
        context.forcePendingTx()
        // Returning true marks the long press as consumed, so no ordinary click fires for the same
        // touch.
        return true
    }
}
