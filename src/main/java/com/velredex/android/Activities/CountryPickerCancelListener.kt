/*
 * Forwards a click to the country-selection callback's dialogClosed, which decides how the picker
 * closes.
 */
package com.velredex.android.Activities

import android.view.View
import com.velredex.android.Util.Interfaces

class CountryPickerCancelListener(
    private val iface: Interfaces.CountrySelectedInterface
) : View.OnClickListener {
    override fun onClick(view: View?) {
        iface.dialogClosed()
    }
}
