/*
 * Queries the purchases owned as in-app products and as subscriptions, and starts acknowledging
 * each one that is not yet acknowledged. Each purchase gets its own listener, which carries this
 * runnable and the purchase. The in-app chain then consumes, records and refreshes, and the
 * subscription chain takes the same steps through its own classes. When the activity has no
 * billing client, every null-safe call is skipped and nothing happens.
 */
package com.velredex.android.Activities

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient

class QuerySkuDetailsRunnable(val activity: BaseActivity) : Runnable {

    override fun run() {
        // queryPurchases hands back a result object directly, so its code and list are read at
        // once.
        val purchaseResult = activity.billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
        if (purchaseResult != null) {
            if (purchaseResult.responseCode == BillingClient.BillingResponseCode.OK) {
                purchaseResult.purchasesList!!.forEach { purchase ->
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    // Already acknowledged purchases are skipped, so running this again does not
                    // acknowledge them a second time.
                    if (!purchase.isAcknowledged) {
                        activity.billingClient?.acknowledgePurchase(acknowledgePurchaseParams, InAppAcknowledgeListener(this, purchase))
                    }
                }
            } else {
                // Only in-app query failures are logged; a failed subscription query below passes
                // silently.
                Log.e("INFO", "PURCHASE ISSUE: ${purchaseResult.responseCode}")
            }
        }

        // The subscription query runs whatever the in-app outcome was.
        val subsResult = activity.billingClient?.queryPurchases(BillingClient.SkuType.SUBS)
        if (subsResult != null && subsResult.responseCode == BillingClient.BillingResponseCode.OK) {
            subsResult.purchasesList!!.forEach { purchase ->
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                if (!purchase.isAcknowledged) {
                    activity.billingClient?.acknowledgePurchase(acknowledgePurchaseParams, SubsAcknowledgeListener(this, purchase))
                }
            }
        }
    }
}
