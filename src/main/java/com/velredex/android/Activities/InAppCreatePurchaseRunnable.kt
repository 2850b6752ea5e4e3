/*
 * Records a consumed in-app purchase with the activity, then refreshes its data; it is run through
 * runOnUiThread.
 */
package com.velredex.android.Activities

class InAppCreatePurchaseRunnable(private val consume: InAppConsumeListener) : Runnable {

    override fun run() {
        // Only the purchase's first SKU is sent, together with its order id.
        consume.ack.runnable.activity.createPurchase(consume.ack.purchase.skus[0], consume.ack.purchase.orderId)
        consume.ack.runnable.activity.refreshData()
    }
}
