/*
 * Handles the Graph API reply for the Facebook user, and continues only when the reply has an
 * email. The Facebook access token becomes a Firebase credential. The sign-in result goes to
 * SignUpFacebookSignInListener, which is registered against the activity's lifecycle.
 */
package com.velredex.android.Activities

import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginResult
import com.google.firebase.auth.FacebookAuthProvider
import org.json.JSONObject

internal class SignUpGraphRequestCallback (val loginCallback: SignUpFacebookLoginCallback, val loginResult: LoginResult) : GraphRequest.GraphJSONObjectCallback {

    override fun onCompleted(`object`: JSONObject?, response: GraphResponse?) {
        // A null reply fails the !! check and lands in the catch, which shows the same generic
        // error.
        try {
            if (`object`!!.has("email")) {
                val credential = FacebookAuthProvider.getCredential(loginResult.accessToken.token)
                val activity = loginCallback.clickListener.activity
                activity.app.auth.signInWithCredential(credential)
                        .addOnCompleteListener(activity, SignUpFacebookSignInListener(this, `object`))
            }
            else {
                loginCallback.clickListener.activity.showGenericError()
            }
        }
        catch (ex: Exception) {
            loginCallback.clickListener.activity.showGenericError()
            ex.printStackTrace()
        }
    }
}
