/*
 * When ending the support session succeeds, shows a long confirmation toast, then finishes the
 * hosting activity.
 */
package com.velredex.android.Activities

import android.widget.Toast

import com.velredex.android.DataModels.Responses.MessageResponse

import io.reactivex.functions.Consumer

class LyfSupportEndedConsumer(private val activity: BaseActivity) : Consumer<MessageResponse> {
    override fun accept(item: MessageResponse) {
        Toast.makeText(activity, "We have ended your Lyf Support session.", Toast.LENGTH_LONG).show()
        activity.finish()
    }
}
