/*
 * Once a report call succeeds, shows a long toast confirming receipt, using the submitting
 * listener's activity as context.
 */
package com.velredex.android.Activities

import android.widget.Toast

import com.velredex.android.DataModels.Responses.MessageResponse

import io.reactivex.functions.Consumer

class ReportReceivedConsumer(private val submitListener: ReportSubmitListener) : Consumer<MessageResponse> {
    override fun accept(item: MessageResponse) {
        Toast.makeText(submitListener.activity, "Your report has been received.", Toast.LENGTH_LONG).show()
    }
}
