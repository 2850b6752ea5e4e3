/*
 * Shared cancellation-signal listener whose onCancel runs no code.
 */
package com.velredex.android.Activities

import android.os.CancellationSignal

internal object EditPostCancelListener: CancellationSignal.OnCancelListener {
    override fun onCancel() {

    }
}
