/*
 * A single shared click listener whose handler takes no action.
 */
package com.velredex.android.Utility

import android.view.View

object PurchaseClickListener : View.OnClickListener {

    override fun onClick(v: View?) {



    }

}
