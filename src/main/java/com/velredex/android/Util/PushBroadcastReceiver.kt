package com.velredex.android.Util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hands the extras of a received broadcast to BroadcastObservable, the same way the push service
 * hands on its payloads.
 */
class PushBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        BroadcastObservable.getInstance().updateValue(intent.extras)
    }
}
