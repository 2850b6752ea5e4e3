package com.velredex.android.Utility

import android.view.View

/**
 * A single shared listener instance that deliberately does nothing when its view is tapped.
 */
object NotificationNoOpClick: View.OnClickListener {
    override fun onClick(v: View?) {}
}
