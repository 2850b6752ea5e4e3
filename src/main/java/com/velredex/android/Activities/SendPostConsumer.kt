/*
 * Handles a successful post response: it adds one to the stored total usage count, logs a
 * "Post_Created" analytics event, then finishes the activity, deleting the saved draft first if
 * there is one.
 */
package com.velredex.android.Activities

import android.os.AsyncTask
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.DataModels.Responses.MessageResponse
import com.velredex.android.R
import io.reactivex.functions.Consumer

class SendPostConsumer<T>(
	val activity: CreatePostActivity
) : Consumer<MessageResponse> {
	override fun accept(data: MessageResponse) {
		var usages = activity.prefs.getLong(R.string.total_usage_count)
		activity.prefs.setLong(R.string.total_usage_count, ++usages)
		
		FirebaseAnalytics.getInstance(activity.applicationContext).logEvent("Post_Created", null)
		
		// A draftId of -1 means no draft was saved, so nothing needs deleting.
		if (activity.draftId != -1) {
			AsyncTask.execute(SendPostCleanupRunnable(this))
		} else {
			activity.finish()
		}
	}
}
