/*
 * Runs on the main thread after a draft save. It shows how many drafts the beat has, makes the
 * manage button open ManageDraftsActivity with the beat, and finishes the activity when the save
 * asked to close.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.view.View
import com.velredex.android.Room.DraftEntity
import kotlin.jvm.internal.Ref
import java.io.Serializable

class SaveDraftUiRunnable(
	private val parent: SaveDraftRunnable,
	private val collection: Ref.ObjectRef<List<DraftEntity>>
) : Runnable {
	override fun run() {
		// For example, three drafts give the label "Manage (3)".
		parent.activity.manageDrafts.text = String.format("Manage (%s)", collection.element.size)
		parent.activity.manageDrafts.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				// With an empty list, a click does nothing.
				if(collection.element.isNotEmpty()) {
					val i = Intent(parent.activity, ManageDraftsActivity::class.java)
					i.putExtra("BEAT", parent.activity.beat as Serializable?)
					parent.activity.startActivity(i)
				}
			}
		})
		
		if(parent.close) {
			parent.activity.finish()
		}
	}
}
