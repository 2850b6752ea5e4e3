package com.velredex.android.Activities

internal class SignUpDisplayNameChangeHandler (val activity: SignUpActivity) : (String) -> Unit {

    override fun invoke(p0: String) {
        // An edit invalidates the field until the delayed check runs.
        activity.displayNameValidated = false
        activity.clearRunner()
        // Validate only once typing has paused for a moment
        activity.runner = SignUpDisplayNameRunnable(this)
        // Waits 300 ms; the runner slot is shared by all three fields.
        activity.handler?.postDelayed(activity.runner!!, 300)
    }
}
