/*
 * Deferred email check that runs after typing pauses, and does nothing once the activity is
 * destroyed.
 */
package com.velredex.android.Activities

internal class SignUpEmailRunnable(val changeHandler: SignUpEmailChangeHandler) : Runnable {

    override fun run() {
        if (!changeHandler.activity.isDestroyed) {
            changeHandler.activity.validateEmail()
        }
    }
}
