/*
 * Saves the post text as a draft for the activity's current beat, meant to run off the main
 * thread, then passes the beat's refreshed draft list to SaveDraftUiRunnable on the UI thread. The
 * activity's draftId is shared state: this code sets it, so later saves update that row instead of
 * adding another.
 */
package com.velredex.android.Activities

import androidx.room.Room
import com.velredex.android.Room.AppDatabase
import com.velredex.android.Room.DraftEntity
import kotlin.jvm.internal.Ref
import java.util.Date

class SaveDraftRunnable(
	val activity: CreatePostActivity,
	val close: Boolean
) : Runnable {
	override fun run() {
		val database = Room.databaseBuilder(activity.applicationContext, AppDatabase::class.java, "drafts").build()
		
		// Editing an existing draft keeps its id
		if(activity.draft != null) {
			activity.draftId = activity.draft!!.draft_id
		}
		
		var draft = DraftEntity(activity.postText.text.toString().trim(), activity.beat!!.beatId, Date(), "")
		// A new row is inserted when draftId is -1 or no stored draft has that id; otherwise the
		// stored row is updated.
		if(activity.draftId == -1 || database.draftDao().getAllForID(activity.draftId).isEmpty()) {
			database.draftDao().insertAll(draft)
			val drafts = database.draftDao().getAllForBeat(activity.beat!!.beatId)
			// The new draft's id is read back as the uid of the last entry getAllForBeat returns
			// for this beat.
			activity.draftId = drafts[drafts.size-1]!!.uid
		} else {
			// Only text and date are changed on the stored row, so its other fields stay as they
			// were.
			draft = database.draftDao().getAllForID(activity.draftId)[0]!!
			draft.text = activity.postText.text.toString().trim()
			draft.date = Date()

			database.draftDao().updateUsers(draft)
		}
		
		val collection = Ref.ObjectRef<List<DraftEntity>>()
		// The list is read before the database is closed, because the UI step only needs the
		// finished list.
		collection.element = database.draftDao().getAllForBeat(activity.beat!!.beatId).filterNotNull()
		database.close()
		activity.runOnUiThread(SaveDraftUiRunnable(this, collection))
	}
}
