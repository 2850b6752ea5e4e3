/*
 * Handles a successful post send from EditPostActivity. If a draft is tracked, it deletes that
 * draft row on a background thread and then finishes the activity on the main thread. Otherwise it
 * finishes right away.
 */
package com.velredex.android.Activities

import android.os.AsyncTask
import android.view.View
import androidx.room.Room
import com.velredex.android.DataModels.Responses.MessageResponse
import com.velredex.android.Room.AppDatabase
import io.reactivex.functions.Consumer

class EditPostSendPostConsumer(private val activity: EditPostActivity) : Consumer<MessageResponse> {

    override fun accept(data: MessageResponse) {
        // -1 means no draft was saved for this post, so there is nothing to delete.
        if (activity.draftId != -1) {
            AsyncTask.execute({
                val db: AppDatabase = Room.databaseBuilder(activity.getApplicationContext(),
                        AppDatabase::class.java, "drafts").build()
                // firstOrNull lets an already deleted draft pass without error.
                val deEntity = db.draftDao().getAllForID(activity.draftId).firstOrNull()
                if (deEntity != null) db.draftDao().delete(deEntity)
                db.close()
                // View changes must happen on the main thread
                activity.runOnUiThread {
                    activity.finish()
                    activity.hyperlinkAttachment.setVisibility(View.GONE)
                    activity.hyperlinkAttatched = false
                }
            })
        } else {
            activity.finish()
        }
    }

}
