/*
 * Stateless shared click listener that ignores every click.
 */
package com.velredex.android.Utility

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {}
}
