package com.velredex.android.Activities

internal class PurchaseRefreshRunnable (private val step: PurchaseAcknowledgeStep) : Runnable {
    override fun run() {
        val purchase = step.outer.purchase
        step.outer.outer.outer.createPurchase(
            purchase.sku, purchase.orderId)
        step.outer.outer.outer.refreshData()
    }

}
