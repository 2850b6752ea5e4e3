/*
 * After a subscription purchase is recorded, logs a marker at error level under the INFO tag,
 * shows a long toast, then refreshes the activity's data.
 */
package com.velredex.android.Activities

import android.util.Log
import android.widget.Toast

import com.velredex.android.DataModels.Requests.UserPurchaseModel

import io.reactivex.functions.Consumer

class SubscriptionPurchasedConsumer(private val activity: BaseActivity) : Consumer<UserPurchaseModel> {
    override fun accept(item: UserPurchaseModel) {
        Log.e("INFO", "MAKE PURCHASE: SUBSCRIPTION")
        Toast.makeText(activity, "Subscription Purchased", Toast.LENGTH_LONG).show()
        activity.refreshData()
    }
}
