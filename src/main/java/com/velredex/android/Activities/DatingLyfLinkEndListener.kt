/*
 * Handles the end-link button by playing the close sound, then, on a background task, ending the
 * conversation, deleting its thread and finishing the activity.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.os.AsyncTask
import android.view.View
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import kotlin.jvm.internal.Ref

class DatingLyfLinkEndListener(
        private val activity: BaseActivity,
        private val thread: ChatThread,
        private val dialog: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        AudioManager.getInstance(activity)?.playSound(R.raw.ui_xbutton)
        // Ends the conversation, then deletes the thread and closes the screen
        AsyncTask.execute {
            // Both subscriptions go into the activity's composite disposable, so disposing it
            // cancels the chain; the inner add is skipped if that container is null.
            activity.compositeDisposable!!.add(
                activity.userManager!!.endConversation(thread, 1)
                    .subscribe({
                        activity.compositeDisposable?.add(
                            activity.userManager!!.deleteThread(thread)
                                .subscribe({
                                    activity.runOnUiThread {
                                        activity.finish()
                                        (dialog.element as Dialog).dismiss()
                                    }
                                }) {
                                    // If deletion fails, the activity is finished and the dialog
                                    // dismissed on the callback's thread rather than through
                                    // runOnUiThread.
                                    activity.finish()
                                    (dialog.element as Dialog).dismiss()
                                }
                        )
                    }, {
                        // If ending fails, the error is only printed, and the thread and dialog
                        // stay.
                        it.printStackTrace()
                    })
            )
        }
    }
}
