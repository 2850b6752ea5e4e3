package com.velredex.android.Activities

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener

import java.util.Date

class PurchaseHistoryListener(private val activity: BaseActivity) : PurchaseHistoryResponseListener {
    override fun onPurchaseHistoryResponse(billResult: BillingResult, records: MutableList<PurchaseHistoryRecord>?) {
        if (billResult.responseCode == 0) {
            if (records == null) throw NullPointerException()
            if (records.size == 0) {
                activity.purchaseInterface?.updateSubStatus(0)
                return
            }
            // Status: 0 = none or expired, 1 = premium, 2 = pro
            for (record in records) {
                when (record.sku) {
                    "lyf.premium.pro" -> {
                        if (activity.olderThan30Days(Date(record.purchaseTime))) {
                            activity.purchaseInterface?.updateSubStatus(0)
                        } else activity.purchaseInterface?.updateSubStatus(2)
                    }
                    "lyf.premium" -> {
                        if (activity.olderThan30Days(Date(record.purchaseTime))) {
                            activity.purchaseInterface?.updateSubStatus(0)
                        } else activity.purchaseInterface?.updateSubStatus(1)
                    }
                }
            }
        }
    }
}
