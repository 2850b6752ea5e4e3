package com.velredex.android.Activities

internal class SignUpPasswordRunnable(val changeHandler: SignUpPasswordChangeHandler) : Runnable {

    override fun run() {
        // The delayed post can fire after the activity is destroyed.
        if (!changeHandler.activity.isDestroyed) {
            changeHandler.activity.validatePassword()
        }
    }
}
