package com.velredex.android.Activities

internal class SignUpPasswordChangeHandler(val activity: SignUpActivity) : (String) -> Unit {

    override fun invoke(p0: String) {
        // An edit invalidates the password until the delayed check runs.
        activity.passwordValidated = false
        activity.clearRunner()
        // Validate only once typing has paused for a moment
        activity.runner = SignUpPasswordRunnable(this)
        // Waits 300 ms; the runner slot is shared by all three fields.
        activity.handler?.postDelayed(activity.runner!!, 300)
    }
}
