/*
 * Stores a newly obtained auth token in the user manager without fetching anything; a failed token
 * task is ignored.
 */
package com.velredex.android.Activities

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult

class RefreshDataTokenListener(private val activity: BaseActivity) : OnCompleteListener<GetTokenResult> {

    override fun onComplete(it: Task<GetTokenResult>) {
        if (it.isSuccessful) {
            activity.userManager!!.setAuthToken(it.result!!.token)
        }
    }

}
