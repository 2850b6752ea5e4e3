/*
 * Saves the edited title and privacy choice before the edit screen closes. If nothing changed, the
 * activity just finishes. Otherwise the activity's beat is changed in place and sent as an update
 * request, and the activity finishes once the server accepts it.
 */
package com.velredex.android.Activities

import android.view.View
import android.widget.Toast
import com.velredex.android.DataModels.Requests.UpdateBeatRequest
import com.velredex.android.DataModels.Responses.MessageResponse
import io.reactivex.functions.Consumer

internal class EditBeatSaveClickListener(private val activity: EditBeatActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The raw input is compared but the trimmed input is saved, so a name "Trip" with input
        // "Trip " still triggers an update.
        if (activity.beat!!.name == activity.beatTitleInput.text.toString() && !activity.privacyChanged) {
            activity.finish()
        } else {
            activity.beat!!.name = activity.beatTitleInput.text.toString().trim()
            // Only mode 0 keeps the chosen anonymous avatar. Modes 0 and 1 set permission type 1,
            // mode 2 sets type 2, and any other value leaves both fields unchanged.
            when (activity.currentPrivacy) {
                0 -> {
                    activity.beat!!.anonymousAvatarId = activity.currentAnonymousAvatarId
                    activity.beat!!.permissionTypeId = 1
                }
                1 -> {
                    activity.beat!!.anonymousAvatarId = 0
                    activity.beat!!.permissionTypeId = 1
                }
                2 -> {
                    activity.beat!!.anonymousAvatarId = 0
                    activity.beat!!.permissionTypeId = 2
                }
            }
            val updateBeatRequest = UpdateBeatRequest(activity.beat!!)
            if (activity.compositeDisposable != null) {
                activity.compositeDisposable!!.add(activity.userManager!!.updateBeat(
                    updateBeatRequest,
                    activity.beat!!.beatId
                )
                    .subscribe(Consumer<MessageResponse> { data ->
                        activity.finish()
                    }, Consumer<Throwable> { throwable ->
                        Toast.makeText(
                            activity, "An Error Occurred.", Toast.LENGTH_SHORT
                        ).show()

                    }))
            }
        }

    }
}
