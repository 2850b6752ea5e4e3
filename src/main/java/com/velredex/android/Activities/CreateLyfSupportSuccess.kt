package com.velredex.android.Activities

import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import io.reactivex.functions.Consumer

/**
 * Runs once a support thread is created: it plays the sound, logs an analytics event, reloads
 * the lists (so a pushed thread.join finds the new thread there), then shows the queue dialog for
 * that thread.
 */
internal class CreateLyfSupportSuccess(status: CreateLyfSupportStatus) : Consumer<ChatThread> {
    private val status: CreateLyfSupportStatus

    init {
        this.status = status
    }

    @Throws(Exception::class)
    override fun accept(lyfSupportThread: ChatThread) {
        AudioManager.getInstance(status.activity as BaseActivity).playSound(
            R.raw.ui_beginsession_buy
        )

        val firebaseAnalytics = FirebaseAnalytics.getInstance(status.activity.applicationContext)
        // The event is logged without parameters.
        firebaseAnalytics.logEvent("Lyf_Support_Session", null)

        status.activity.getThreads(1)
        status.activity.showQueueDialog(lyfSupportThread)
    }
}
