/*
 * Handles a tap on a chat thread. It plays the tap sound, then opens the support detail screen
 * with the thread under THREAD_KEY, but only when the thread's statusId is 1 or 3.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.LyfSupportDetailActivity
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

class ChatThreadOpenListener(private val context: BaseActivity, private val thread: ChatThread) : View.OnClickListener  {

    override fun onClick(view: View?) {
        context.apply {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_tappingintoexperience)
            // A null statusId, or any value other than 1 or 3, makes the tap play the sound and
            // open nothing.
            if (thread.statusId != null) {
                if (thread.statusId == 1 || thread.statusId == 3) {
                    startActivity(Intent(this, LyfSupportDetailActivity::class.java).apply {
                        putExtra("THREAD_KEY", thread)
                    })
                }

            }


        }
    }

}
