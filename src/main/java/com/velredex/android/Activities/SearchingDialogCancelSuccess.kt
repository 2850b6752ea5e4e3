/*
 * Same steps as the queue dialog's success path: lsDialog is dismissed when non-null, then
 * refreshData runs.
 */
package com.velredex.android.Activities

import com.velredex.android.DataModels.Responses.MessageResponse
import io.reactivex.functions.Consumer

internal class SearchingDialogCancelSuccess(private val click: SearchingDialogCancelClick) :
    Consumer<MessageResponse> {
    @Throws(Exception::class)
    override fun accept(response: MessageResponse) {
        click.activity.lsDialog?.dismiss()
        click.activity.refreshData()
    }
}
