package com.velredex.android.Activities

internal class SignUpEmailChangeHandler(val activity: SignUpActivity) : (String) -> Unit {

    override fun invoke(p0: String) {
        // An edit invalidates the email until the delayed check runs.
        activity.emailValidated = false
        activity.clearRunner()
        // Validate only once typing has paused for a moment
        activity.runner = SignUpEmailRunnable(this)
        // Waits 300 ms; the runner slot is shared by all three fields.
        activity.handler?.postDelayed(activity.runner!!, 300)
    }
}
