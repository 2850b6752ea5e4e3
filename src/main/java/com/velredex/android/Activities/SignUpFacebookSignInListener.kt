/*
 * Runs after Firebase signs in with the Facebook credential. On success it builds a creation
 * request from the typed display name, the Firebase uid and the Graph email, with an empty
 * password. It subscribes SignUpCreateAccountConsumer to the account-creation call and stores the
 * subscription on the activity. A failed creation shows a toast, and a failed sign-in shows the
 * generic error.
 */
package com.velredex.android.Activities

import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.velredex.android.DataModels.Requests.CreationRequest
import io.reactivex.functions.Consumer
import org.json.JSONObject

internal class SignUpFacebookSignInListener (val requestCallback : SignUpGraphRequestCallback, val `object`: JSONObject) : OnCompleteListener<AuthResult> {

    override fun onComplete(task: Task<AuthResult>) {
        val activity = requestCallback.loginCallback.clickListener.activity

        if (task.isSuccessful) {
            val creationRequest = CreationRequest()
            creationRequest.setDisplay_name(activity.displayForm.text.toString().trim())
            creationRequest.setFirebase_id(activity.app.auth.currentUser?.uid)
            // getString throws if email is absent, but the Graph callback builds this listener
            // only when the reply has one.
            creationRequest.setEmail(`object`.getString("email"))
            creationRequest.setPassword("")

            activity.subscription = activity.userManager!!.createAccount(creationRequest)
                    .subscribe(SignUpCreateAccountConsumer(this),
                        Consumer<Throwable> {
                            Toast.makeText(activity, "We were unable to create your account. Do you already use this email with another account?", Toast.LENGTH_LONG).show()
                        })
        }
        else {
            activity.showGenericError()
        }
    }
}
