/*
 * Receives SKU details and, for an OK response, launches the purchase flow for the first item
 * through the activity's billing client.
 */
package com.velredex.android.Activities

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class PremiumPlusSkuListener(private val activity: BaseActivity) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList?.size != 0) {
            // Any further items are ignored, and a list of size zero skips the launch. With
            // billingClient null, the safe call launches nothing.
            val sku = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList!![0]).build()
            activity.billingClient?.launchBillingFlow(activity, sku)
        }
    }
}
