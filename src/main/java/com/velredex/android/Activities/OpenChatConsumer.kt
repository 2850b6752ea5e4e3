/*
 * Opens ChatDetailActivity for the emitted thread, passing it as a Serializable under THREAD_KEY.
 */
package com.velredex.android.Activities

import android.content.Intent

import com.velredex.android.DataModels.ChatThread

import io.reactivex.functions.Consumer

import java.io.Serializable

class OpenChatConsumer(private val activity: BaseActivity) : Consumer<ChatThread> {
    override fun accept(data: ChatThread) {
        val chatIntent = Intent(activity, ChatDetailActivity::class.java)
        chatIntent.putExtra("THREAD_KEY", data as Serializable)
        // A thread without a last message is treated as new, so NEW_THREAD is added as true.
        if (data.lastMessage == null) {
            chatIntent.putExtra("NEW_THREAD", true)
        }
        activity.startActivity(chatIntent)
    }
}
