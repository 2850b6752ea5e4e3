/*
 * Cancellation listener with an empty onCancel, so cancelling has no effect.
 */
package com.velredex.android.Activities

import android.os.CancellationSignal

object DestroyCancelListener : CancellationSignal.OnCancelListener {
    override fun onCancel() {
    }
}
