/*
 * Passes a click straight to dialogClosed on the country-selection callback and does nothing else.
 */
package com.velredex.android.Activities

import android.view.View
import com.velredex.android.Util.Interfaces

class CountryPickerCloseListener(
    private val iface: Interfaces.CountrySelectedInterface
) : View.OnClickListener {
    override fun onClick(view: View?) {
        iface.dialogClosed()
    }
}
