/*
 * Records a consumed subscription purchase with the activity, then refreshes its data; it is run
 * through runOnUiThread.
 */
package com.velredex.android.Activities

class SubsCreatePurchaseRunnable(private val consume: SubsConsumeListener) : Runnable {

    override fun run() {
        // Only the first SKU is sent, together with the order id.
        consume.ack.runnable.activity.createPurchase(consume.ack.purchase.skus[0], consume.ack.purchase.orderId)
        consume.ack.runnable.activity.refreshData()
    }
}
