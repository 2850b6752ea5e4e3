/*
 * Records the purchase held by the consume step's acknowledge data, using its first SKU and order
 * id, then refreshes the activity.
 */
package com.velredex.android.Activities

internal class PurchaseRefreshRunnable (private val step: InAppConsumeListener) : Runnable {
    override fun run() {
        val purchase = step.ack.purchase
        step.ack.runnable.activity.createPurchase(
            purchase.skus[0], purchase.orderId)
        step.ack.runnable.activity.refreshData()
    }

}
