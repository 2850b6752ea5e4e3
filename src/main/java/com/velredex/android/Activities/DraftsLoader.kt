/*
 * Loads the saved drafts for the activity's current beat from the Room database, then on the UI
 * thread shows their count on the manage button and sets its click to open ManageDraftsActivity
 * with the beat and old post.
 */
package com.velredex.android.Activities

import android.content.Intent
import androidx.room.Room
import com.velredex.android.Room.AppDatabase

class DraftsLoader(private val activity: EditPostActivity): Runnable {
    override fun run() {
        val db = Room.databaseBuilder(
            activity.applicationContext,
            AppDatabase::class.java, "drafts"
        ).build()

        // beat must be non-null here or !! throws; the full list is read before the database is
        // closed.
        val drafts = db.draftDao().getAllForBeat(activity.beat!!.beatId)
        db.close()
        activity.runOnUiThread {
            // For example, three drafts show as "Manage (3)".
            activity.manageDrafts.text = String.format("Manage (%s)", drafts.size)
            activity.manageDrafts.setOnClickListener {
                if (drafts.isNotEmpty()) {
                    val intent = Intent(
                        activity,
                        ManageDraftsActivity::class.java
                    )
                    intent.putExtra(
                        "BEAT",
                        activity.beat
                    )
                    intent.putExtra("POST", activity.oldPost)
                    activity.startActivity(intent)
                }
            }
        }
    }
}
