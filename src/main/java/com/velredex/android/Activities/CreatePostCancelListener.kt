/*
 * Singleton cancellation listener whose onCancel deliberately does nothing.
 */
package com.velredex.android.Activities

import android.os.CancellationSignal

internal object CreatePostCancelListener : CancellationSignal.OnCancelListener {
    override fun onCancel() {

    }
}
