/*
 * Once Firebase authentication finishes, a success builds a CreationRequest from the trimmed
 * display name, the Firebase user ID and the Google account email. It then subscribes to account
 * creation, with results going to CreationResponseConsumer and errors to CreationErrorConsumer. A
 * failed authentication shows the activity's generic error.
 */
package com.velredex.android.Activities

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.velredex.android.DataModels.Requests.CreationRequest

class AccountCreationCompleteListener(val activity: SignUpActivity, private val account: GoogleSignInAccount): OnCompleteListener<AuthResult> {
    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            val creation = CreationRequest()
            creation.display_name = activity.displayForm.text.toString().trim()
            creation.firebase_id = activity.app.auth.currentUser?.uid
            creation.email = account.email
            creation.password = ""
            // Keeping the returned subscription on the activity leaves it reachable from there
            // after this listener returns.
            activity.subscription = activity.userManager!!.createAccount(creation).subscribe(CreationResponseConsumer(this), CreationErrorConsumer(this))
        } else {
            activity.showGenericError()
        }
    }
}
