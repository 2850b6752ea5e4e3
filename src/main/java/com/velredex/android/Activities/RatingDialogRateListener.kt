/*
 * Rate handler for the rating dialog. It dismisses the dialog, sets shown_app_store to true in the
 * activity's prefs, and opens the app's store page. It tries the market scheme first and falls
 * back to the web store address if no app handles it.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View

import com.velredex.android.R

import kotlin.jvm.internal.Ref

internal class RatingDialogRateListener(val activity: BaseActivity, private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {

    /**
     * The preference is written before any launch is tried, so it is recorded even if both
     * launches fail.
     */
    override fun onClick(v: View) {
        //close modal
        (dialog.element as Dialog).dismiss()
        //app store launch: link to store
        activity.prefs.setBoolean(R.string.shown_app_store, true)
        val playStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
        // MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate task.
        playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        try {
            activity.startActivity(playStoreIntent)
        } catch (anfe: ActivityNotFoundException) {
            // The web fallback carries none of the flags set above.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.packageName)))
        }

    }
}
