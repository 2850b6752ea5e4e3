/*
 * Once a post has been sent, deletes its draft in the background, then on the main thread finishes
 * the activity and clears the hyperlink attachment state.
 */
package com.velredex.android.Activities

import android.view.View
import androidx.room.Room
import com.velredex.android.Room.AppDatabase

class SendPostCleanupRunnable(
	private val sendPost: SendPostConsumer<*>
) : Runnable {
	override fun run() {
		val database = Room.databaseBuilder(sendPost.activity.applicationContext, AppDatabase::class.java, "drafts").build()
		// If no draft has this id, nothing is deleted.
		database.draftDao().getAllForID(sendPost.activity.draftId).firstOrNull()?.let { database.draftDao().delete(it) }
		database.close()
		// Views may only be touched on the main thread.
		sendPost.activity.runOnUiThread {
			sendPost.activity.finish()
			sendPost.activity.hyperlinkAttachment.visibility = View.GONE
			sendPost.activity.hyperlinkAttatched = false
		}
	}
}
