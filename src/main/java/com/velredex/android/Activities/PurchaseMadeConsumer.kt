/*
 * After a purchase is recorded, shows a long confirmation toast and asks the activity to refresh
 * its data.
 */
package com.velredex.android.Activities

import android.widget.Toast

import com.velredex.android.DataModels.Requests.UserPurchaseModel

import io.reactivex.functions.Consumer

class PurchaseMadeConsumer(private val activity: BaseActivity) : Consumer<UserPurchaseModel> {
    override fun accept(item: UserPurchaseModel) {
        Toast.makeText(activity, "Purchase Made", Toast.LENGTH_LONG).show()
        activity.refreshData()
    }
}
