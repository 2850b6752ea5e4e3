package com.velredex.android.Activities

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult

/**
 * After a biometric pass with a Firebase user: the fresh token is kept and the pass completes; no
 * token fails the check.
 */
class TokenRefreshListener(private val callback: AuthenticationCheckCallback) : OnCompleteListener<GetTokenResult> {

    override fun onComplete(it: Task<GetTokenResult>) {
        if (it.isSuccessful) {
            callback.activity.userManager!!.setAuthToken(it.result!!.token)
            callback.activity.fingerprintPass()
        } else {
            callback.activity.fingerprintFail()
        }
    }
}
