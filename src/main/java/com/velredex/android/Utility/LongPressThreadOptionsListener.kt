/*
 * Long-press listener that plays a hold sound, shows a thread options bottom sheet for the given
 * thread, and then calls the activity's forcePendingTx.
 */
package com.velredex.android.Utility

import android.view.View

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.Fragments.BottomSheet.ThreadOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

internal class LongPressThreadOptionsListener(
        private val context: BaseActivity,
        private val thread: ChatThread
) : View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        (AudioManager.getInstance(context))?.playSound(R.raw.ui_longhold)
        val threadOptionsBottomSheet = ThreadOptionsBottomSheet.newInstance(thread, context)
        threadOptionsBottomSheet.show(context.supportFragmentManager, threadOptionsBottomSheet.tag)
        context.forcePendingTx()
        // Returning true marks the long press as consumed, so no ordinary click fires for the same
        // touch.
        return true
    }
}
