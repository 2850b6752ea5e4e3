/*
 * Click listener that ignores every tap; it is set on a non-creator's empty state.
 */
package com.velredex.android.Activities

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View){
        //no-op
    }
}
