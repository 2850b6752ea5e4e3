/*
 * Debounces typing in the friend search box.
 */
package com.velredex.android.Activities

import android.text.Editable
import android.text.TextWatcher

class FriendSearchWatcher(val rework: ProfileActivityRework) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Each edit calls clearRunner, stores a new runnable in the activity's shared runner field and
     * posts it 500 ms later. If handler is null, nothing is scheduled.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        rework.clearRunner()
        rework.runner = FriendSearchRunnable(this)
        rework.handler?.postDelayed(rework.runner?:throw NullPointerException(), 500)
    }
}
