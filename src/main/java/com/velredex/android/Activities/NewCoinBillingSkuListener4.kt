/*
 * Reacts to a SKU details query by opening the purchase screen for the first product returned,
 * using the activity that started the query and that same activity's billing client.
 */
package com.velredex.android.Activities

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

internal class NewCoinBillingSkuListener4 (private val activity: BaseActivity) : SkuDetailsResponseListener {

        override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: List<SkuDetails>?) {

            // A response code other than OK, or an empty list, ends the callback without launching
            // any purchase.
            if (billingResult.getResponseCode() == BillingResponseCode.OK &&
                (skuDetails == null || skuDetails.size != 0)) {
                val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails!![0])
                    .build()
                // No flow is launched when the activity's billingClient is null.
                activity.billingClient?.launchBillingFlow(activity, flowParams)
            }
        }
    }
