/*
 * Looks up the saved drafts for the activity's current beat in the Room database named "drafts",
 * then switches to the UI thread with runOnUiThread. There it shows the draft count on the manage
 * button and makes the button open ManageDraftsActivity for that beat.
 */
package com.velredex.android.Activities

import android.content.Intent
import androidx.room.Room
import com.velredex.android.Room.AppDatabase

class CreatePostDraftsLoader(private val activity: CreatePostActivity) : Runnable {
    override fun run() {
        val db : AppDatabase = Room.databaseBuilder(activity.getApplicationContext(),
                AppDatabase::class.java, "drafts").build()

        val draftDao = db.draftDao()
        // beat!! throws if the activity has no beat when this runs.
        val tempDrafts = draftDao.getAllForBeat(activity.beat!!.beatId)
        // The list is fully loaded by now, so the database can be closed before the UI work.
        db.close()
        activity.runOnUiThread {
            activity.manageDrafts.text = String.format("Manage (%s)", tempDrafts.size)
            activity.manageDrafts.setOnClickListener {
                // With zero drafts, tapping the button does nothing.
                if (!tempDrafts.isEmpty()) {
                    val i = Intent(activity, ManageDraftsActivity::class.java)
                    i.putExtra("BEAT", activity.beat)
                    activity.startActivity(i)
                }
            }
        }
    }
}
