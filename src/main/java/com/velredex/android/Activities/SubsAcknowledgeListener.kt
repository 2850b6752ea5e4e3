/*
 * Handles the billing library's answer to acknowledging one subscription purchase. On success it
 * consumes that purchase and passes itself to the consume listener, which reaches the runnable's
 * activity and the purchase through it.
 */
package com.velredex.android.Activities

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase

class SubsAcknowledgeListener(val runnable: QuerySkuDetailsRunnable, val purchase: Purchase) : AcknowledgePurchaseResponseListener {

    override fun onAcknowledgePurchaseResponse(acknowledgeResult: BillingResult) {
        // Any non-OK code stops the chain here, with no consume and no refresh.
        if (acknowledgeResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Once acknowledged, the purchase is consumed
            val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            runnable.activity.billingClient?.consumeAsync(consumeParams, SubsConsumeListener(this))
        }
    }

}
