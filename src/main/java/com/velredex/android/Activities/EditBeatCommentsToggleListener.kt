/*
 * Handles the comments switch on the beat edit screen. It plays a toggle sound and copies the
 * activity's beat into an update request, with allow_comments set from the switch state. It sends
 * the request through the activity's user manager and asks the activity to refresh its beat once
 * the server replies.
 */
package com.velredex.android.Activities

import com.velredex.android.DataModels.Requests.UpdateBeatRequest
import com.velredex.android.DataModels.Responses.MessageResponse
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.suke.widget.SwitchButton
import io.reactivex.functions.Consumer

internal class EditBeatCommentsToggleListener(private val activity: EditBeatActivity) : SwitchButton.OnCheckedChangeListener {
    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        AudioManager.getInstance(activity)?.playSound(R.raw.ui_togglenotification)
        val beat = activity.beat!!
        val data = UpdateBeatRequest(beat)
        // A checked switch turns comments off
        if (isChecked) {
            data.allow_comments = 0
        } else {
            data.allow_comments = 1
        }

        // Without a composite disposable no request is sent, though the sound has already played.
        if (activity.compositeDisposable != null) {
            activity.compositeDisposable!!.add(activity.userManager!!.updateBeat(data, activity.beat!!.beatId)
                .subscribe(Consumer<MessageResponse> { updateResponse ->
                    activity.refreshBeat()

                }, Consumer<Throwable> { throwable ->
                    throwable.printStackTrace()
                }))
        }

    }
}
