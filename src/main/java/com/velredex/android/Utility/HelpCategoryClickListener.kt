package com.velredex.android.Utility

import android.view.View

/**
 * A single stateless object, so every category view can share it.
 */
object HelpCategoryClickListener : View.OnClickListener {

    // Clicks on a help category are ignored.
    override fun onClick(view: View?) {
    }
}
