/*
 * Handles the result of a purchase history query. On an OK response it sets the activity's
 * subscription status from the records, then acknowledges and consumes each record's purchase
 * token. Each record with a known SKU overwrites the status, so the last such record in the list
 * decides the final value. Acknowledge and consume run as chained asynchronous calls on the
 * activity's billingClient.
 */
package com.velredex.android.Activities

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import java.util.Date

    // a listener for purchase history query
    internal class PurchaseHistoryListener (private val activity : BaseActivity): PurchaseHistoryResponseListener {

        override fun onPurchaseHistoryResponse(
            billResult: BillingResult,
            records: MutableList<PurchaseHistoryRecord>?
        ) {

            // A response other than OK leaves the status untouched and sends no acknowledge or
            // consume requests.
            if (billResult.getResponseCode() == BillingResponseCode.OK) {
                // A null list with an OK code throws rather than being treated as empty.
                if (records == null) throw NullPointerException()
                // With no history, status 0 is reported and nothing is acknowledged.
                if (records.size == 0) {
                    activity.purchaseInterface?.updateSubStatus(0)
                    return
                }
                // check past purchases
                // Status: 0 = none or expired, 1 = premium, 2 = pro
                for (record in records) {
                    // Only the first SKU of each record is checked, and records for other SKUs
                    // leave the status unchanged but are still acknowledged and consumed. For
                    // example, a recent pro record followed by an expired premium record ends at
                    // status 0.
                    if (record.skus[0] == "lyf.premium.pro") {
                        // purchaseTime is in milliseconds, which is the unit Date takes.
                        if(!activity.olderThan30Days(Date(record.purchaseTime))){
                            activity.purchaseInterface?.updateSubStatus(2)
                        } else {
                            activity.purchaseInterface?.updateSubStatus(0)
                        }
                    }
                    else if (record.skus[0] == "lyf.premium") {
                        if(!activity.olderThan30Days(Date(record.purchaseTime))){
                            activity.purchaseInterface?.updateSubStatus(1)
                        } else {
                            activity.purchaseInterface?.updateSubStatus(0)
                        }
                    }
                    try { // acknowledge the purchase, then consume it
                        // An exception while building or sending these requests is caught, so the
                        // loop moves on to the next record.
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(record.purchaseToken)
                            .build()
                        // Consume is sent only from this callback, so it starts after the
                        // acknowledge reply arrives, whatever that reply's code.
                        activity.billingClient?.acknowledgePurchase(acknowledgePurchaseParams,
                            object : AcknowledgePurchaseResponseListener {
                                override fun onAcknowledgePurchaseResponse(
                                    it: BillingResult
                                ) {
                                    val consumeParams2 =
                                        ConsumeParams.newBuilder()
                                            .setPurchaseToken(record.purchaseToken)
                                            .build()
                                    activity.billingClient?.consumeAsync(consumeParams2,
                                        object : ConsumeResponseListener {
                                            // The consume result is not read.
                                            override fun onConsumeResponse(
                                                result: BillingResult,
                                                purchaseToken: String
                                            ) {
                                            }
                                        })

                                }
                            })

                    } catch (e: Exception) {
                    }
                }
            }



        }
    }
