/*
 * Acts on the support availability reply. Status 0 shows the availability dialog with the returned
 * value, and status 1 requests a new support thread whose result goes to CreateLyfSupportSuccess.
 */
package com.velredex.android.Activities

import android.util.Log
import com.velredex.android.DataModels.Responses.LyfSupportStatus
import io.reactivex.functions.Consumer

internal class CreateLyfSupportStatus(val activity: ChatThreadActivity) : Consumer<LyfSupportStatus> {
    @Throws(Exception::class)
    override fun accept(status: LyfSupportStatus) {
        Log.e("INFO", "STATUS: " + status.status)
        Log.e("INFO", "VALUE: " + status.value)

        // Any other status does nothing beyond the logging above.
        when (status.status) {
            0 -> {
                Log.e("INFO", "LYF SUPPORT NOT AVAILABLE")

                // With status 0 the value must be present, since !! throws on null.
                activity.showLyfSupportAvailabilityDialog(status.value!!)
            }

            1 -> {
                Log.e("INFO", "LYF SUPPORT AVAILABLE")

                activity.compositeDisposable?.add(activity.userManager!!.createLyfSupportThread().subscribe(
                    CreateLyfSupportSuccess( this),
                    CreateLyfSupportError
                ))
            }
        }
    }
}
