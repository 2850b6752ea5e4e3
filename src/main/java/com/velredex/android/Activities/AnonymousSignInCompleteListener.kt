/*
 * Handles the end of anonymous Firebase sign-in. On success it fetches a fresh ID token, stores it
 * on the user manager, saves a local User marked anonymous and opens MainActivityRework. If
 * sign-in fails, it shows a toast.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.widget.Toast

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.GetTokenResult
import com.velredex.android.DataModels.User

class AnonymousSignInCompleteListener(private val outer: AnonymousSignInClickListener) : OnCompleteListener<AuthResult> {
    override fun onComplete(it: Task<AuthResult>) {
        if (it.isSuccessful){
            val currentUser = outer.activity.app.auth.currentUser!!
            // Passing true forces a refresh instead of returning a cached token, so the stored
            // token comes from the user who just signed in.
            currentUser.getIdToken(true)
                    .addOnCompleteListener(object: OnCompleteListener<GetTokenResult> {
                        override fun onComplete(it: Task<GetTokenResult>) {
                            // A failed token request is not reported. Only a failed sign-in
                            // reaches the toast below.
                            if (it.isSuccessful) {
                                outer.activity.userManager!!.authToken = it.result!!.token
                                var u = User()
                                u.isAnonymous = true
                                u.userId = -1
                                outer.activity.userManager!!.updateLocalUser(u)
                                val intent = Intent(outer.activity, MainActivityRework::class.java)
                                outer.activity.startActivity(intent)
                            }
                        }
                    })

        }
        else{
            Toast.makeText(outer.activity, "Something went wrong. Try again later.", Toast.LENGTH_LONG).show()

        }
    }
}
