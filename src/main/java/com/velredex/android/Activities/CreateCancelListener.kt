/*
 * Cancellation listener whose onCancel does nothing when a signal fires.
 */
package com.velredex.android.Activities

import android.os.CancellationSignal

object CreateCancelListener : CancellationSignal.OnCancelListener {
    override fun onCancel() {
    }
}
