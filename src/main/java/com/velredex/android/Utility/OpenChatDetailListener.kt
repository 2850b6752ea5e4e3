/*
 * Click listener that plays a tap sound and starts ChatDetailActivity with the whole thread
 * attached as a serializable extra.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ChatDetailActivity
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

import java.io.Serializable

internal class OpenChatDetailListener(private val context: BaseActivity, private val thread: ChatThread) : View.OnClickListener {
    override fun onClick(view: View?) {
        (AudioManager.getInstance(context))?.playSound(R.raw.ui_tappingintoexperience)
        val intent = Intent(context, ChatDetailActivity::class.java)
        // The receiving activity can only find the thread under this exact key; the cast throws if
        // ChatThread is not Serializable.
        intent.putExtra("THREAD_KEY", thread as Serializable)
        context.startActivity(intent)
    }
}
