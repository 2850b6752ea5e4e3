/*
 * Handles the Lyf Link button by checking the first thread in lyfLinkThreads. If that link has
 * expired and the user's Lyf Link flag is 1, it plays a sound and asks the activity to create a
 * new link. Otherwise, when any thread exists, it shows a dialog with the time left before another
 * link is allowed.
 */
package com.velredex.android.Activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import java.util.Date

internal class ChatThreadActivityBindViews10(private val activity: ChatThreadActivity) : View.OnClickListener {
    public override fun onClick(view: View) {
        // Only the first entry is checked; a remaining time of zero or less means the current link
        // has expired.
        if (activity.lyfLinkThreads.size != 0 && activity.lyfLinkThreads.get(0).getExpirationDate() - Date().getTime() <= 0) {
            val lyfLinkEnabledFlag: Int? = activity.userManager!!.getUser().getLyfLinkEnabledFlag()
            if (lyfLinkEnabledFlag != null && lyfLinkEnabledFlag == 1) {
                AudioManager.getInstance(activity).playSound(R.raw.ui_popup_v2)
                activity.createNewLyfLink()
                return
            }
        }
        // With no threads the tap does nothing.
        if (activity.lyfLinkThreads.size == 0) return
        // Remaining milliseconds become whole seconds: for example, 9,000,000 ms gives 9000 s, so
        // hours = 9000/3600 % 24 = 2 and minutes = 9000/60 % 60 = 30.
        val expirationDate: Long = (activity.lyfLinkThreads.get(0).getExpirationDate() - Date().getTime()) / 1000
        // The % 24 drops whole days, so a wait of 25 hours shows as 1 hour.
        val expiresHours: Int = (((expirationDate / 60) / 60) % 24).toInt()
        val expiresMinutes: Int = ((expirationDate / 60) % 60).toInt()
        val expiresText: kotlin.String = String.format("%s hours and %s minutes", expiresHours, expiresMinutes)
        AlertDialog.Builder(activity)
            .setTitle("Lyf Link")
            .setMessage(String.format("You must wait another %s before creating another Lyf Link.", expiresText))
            .setPositiveButton("Ok", DialogInterface.OnClickListener { di, i ->
                val instance = AudioManager.getInstance(activity)
                instance?.playSound(R.raw.ui_xbutton)
                di.dismiss()
            })
            .create()
            .show()
        // This sound plays right after show() returns, as the dialog appears.
        val instance = AudioManager.getInstance(activity)
        instance?.playSound(R.raw.ui_popup)
    }
}
