/*
 * Adds an Activity extension that shows an Alerter banner with the given message, styled as an
 * error or a success by one flag.
 */
package com.velredex.android.Utility.Views

import android.app.Activity
import com.velredex.android.R
import com.tapadoo.alerter.Alerter

fun Activity.showAlert(message:String,isError:Boolean){
    // True uses the red error colour with the info icon; false uses the ok colour and icon.
    if (isError){
        Alerter.create(this)
            .setText(message)

            .setIcon(R.drawable.ic_baseline_info_24)
            .setBackgroundColorRes(R.color.colorRedError)
            .show()

    }else{
        Alerter.create(this)
            .setText(message)
            .setBackgroundColorRes(R.color.colorOk)
            .setIcon(R.drawable.ic_ok)
            .show()
    }
}
