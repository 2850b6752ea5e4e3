/*
 * Saves the post text being edited in EditPostActivity as a Room draft, meant to run off the main
 * thread. It updates the draft the activity already tracks, or inserts a new one and records its
 * uid in draftId. It then reads the draft count for the current beat, closes the database, and
 * posts to the UI thread to refresh the manage-drafts button and, if close is set, finish the
 * activity.
 */
package com.velredex.android.Activities

import android.content.Intent
import androidx.room.Room
import com.velredex.android.Room.AppDatabase
import com.velredex.android.Room.DraftEntity
import java.io.Serializable
import java.util.Date

class EditPostSaveDraftRunnable(
        private val activity: EditPostActivity,
        private val close: Boolean) : Runnable {
    override fun run() {
        val db: AppDatabase = Room.databaseBuilder(this.activity.getApplicationContext(),
                AppDatabase::class.java, "drafts").build()
        // A draft loaded into the editor overrides draftId, so saving edits that row instead of
        // adding a copy.
        if (activity.draft != null) {
            activity.draftId = activity.draft!!.draft_id
        }
        // Built up front but only used by the insert branch below.
        val ent = DraftEntity(activity.postText.getText().toString().trim(), activity.beat!!.beatId, Date(), "")
        // A draftId of -1 means nothing is saved yet. A stale id whose row is gone also falls
        // through to an insert.
        if (activity.draftId != -1 && db.draftDao().getAllForID(activity.draftId).isNotEmpty()) {
            val entity = db.draftDao().getAllForID(activity.draftId)[0]!!
            entity.text = activity.postText.getText().toString().trim()
            entity.date = Date()
            db.draftDao().updateUsers(entity)
        } else {
            db.draftDao().insertAll(ent)
            // The newest draft for this beat is the one just inserted
            val all = db.draftDao().getAllForBeat(activity.beat!!.beatId)
            activity.draftId = all[all.size - 1]!!.uid
        }
        // The list is read before close() because the UI lambda below captures it.
        val drafts = db.draftDao().getAllForBeat(activity.beat!!.beatId)
        db.close()
        activity.runOnUiThread({
            activity.manageDrafts.setText(String.format("Manage (%s)", drafts.size))
            activity.manageDrafts.setOnClickListener {
                // With zero drafts the button stays inert.
                if (drafts.isNotEmpty()) {
                    val intent = Intent(activity, ManageDraftsActivity::class.java)
                    intent.putExtra("BEAT", activity.beat as Serializable)
                    activity.startActivity(intent)
                }
            }
            if (close) {
                activity.finish()
            }
        })
    }


}
