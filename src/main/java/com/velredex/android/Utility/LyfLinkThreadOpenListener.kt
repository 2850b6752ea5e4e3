/*
 * Tapping a link thread plays the tap sound and opens the link detail screen with the thread under
 * THREAD_KEY. Unlike the support listener, no status check guards the navigation, so every thread
 * opens.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.LyfLinkDetailActivity
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

class LyfLinkThreadOpenListener(private val context: BaseActivity, private val thread: ChatThread) : View.OnClickListener {

    override fun onClick(view: View?) {
        context.apply {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_tappingintoexperience)
            startActivity(Intent(this, LyfLinkDetailActivity::class.java).apply {
                putExtra("THREAD_KEY", thread)
            })
        }
    }

}
