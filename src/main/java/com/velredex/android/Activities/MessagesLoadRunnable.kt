package com.velredex.android.Activities

/**
 * Posted 200 ms after MessagesLoadConsumer inserts new messages, so the list has laid them out
 * before it is brought to the newest one (index 0, drawn at the bottom).
 */
internal class MessagesLoadRunnable(private val consumer: MessagesLoadConsumer) : Runnable {
    override fun run() {
        consumer.activity.chatRecyclerView.scrollToPosition(0)
    }
}
