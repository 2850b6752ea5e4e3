/*
 * Success consumer for the promo code submission. It shows a confirmation toast, asks the activity
 * to refresh its data, plays the close sound and dismisses the promo dialog. The MessageResponse
 * itself is not read.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.widget.Toast

import com.velredex.android.DataModels.Responses.MessageResponse
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

import io.reactivex.functions.Consumer

internal class BaseActivityShowPromoCodeDialog2Success(private val clickListener: BaseActivityShowPromoCodeDialog2) : Consumer<MessageResponse> {

    @Throws(Exception::class)
    override fun accept(response: MessageResponse) {
        Toast.makeText(clickListener.activity, "Promo code applied!", Toast.LENGTH_LONG).show()
        // The refresh is requested before the dialog is dismissed.
        clickListener.activity.refreshData()
        AudioManager.getInstance(clickListener.activity)?.playSound(R.raw.ui_xbutton)
        (clickListener.dialog.element as Dialog).dismiss()
    }
}
