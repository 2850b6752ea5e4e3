/*
 * Receives the result of consuming a subscription purchase: success posts the record-creation step
 * to the UI thread, and failure only refreshes the activity's data.
 */
package com.velredex.android.Activities

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener

class SubsConsumeListener(val ack: SubsAcknowledgeListener) : ConsumeResponseListener {

    override fun onConsumeResponse(billingResult: BillingResult, s: String) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

            ack.runnable.activity.runOnUiThread(SubsCreatePurchaseRunnable(this))

        } else {
            // On failure the refresh is called directly, not through runOnUiThread.
            ack.runnable.activity.refreshData()
        }
    }
}
