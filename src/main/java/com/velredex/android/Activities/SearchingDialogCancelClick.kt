/*
 * Cancel button of the searching dialog. It cancels support for the thread fixed at construction
 * the same way QueueDialogCancelClick does, but sends the reply to the Searching handlers.
 */
package com.velredex.android.Activities

import android.view.View
import com.velredex.android.DataModels.ChatThread

class SearchingDialogCancelClick(val activity: ChatThreadActivity, queueThread: ChatThread) :
    View.OnClickListener {
    internal val queueThread: ChatThread

    init {
        this.queueThread = queueThread
    }

    override fun onClick(view: View) {
        activity.compositeDisposable?.add(
            activity.userManager!!.cancelLyfSupport(
                queueThread.threadId
            )
                .subscribe(
                    SearchingDialogCancelSuccess(this),
                    SearchingDialogCancelError(this)
                )
        )
    }
}
