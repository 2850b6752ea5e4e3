/*
 * Receives the outcome of the Facebook login. On success it asks the Graph API for the user's
 * name, email and id. The reply goes to SignUpGraphRequestCallback, which also keeps the login
 * result for its access token.
 */
package com.velredex.android.Activities

import android.os.Bundle
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult

internal class SignUpFacebookLoginCallback (val clickListener: SignUpFacebookClickListener) : FacebookCallback<LoginResult> {

    override fun onSuccess(loginResult: LoginResult) {
        clickListener.activity.setLoading(true)
        val request = GraphRequest.newMeRequest(loginResult.accessToken, SignUpGraphRequestCallback(this, loginResult))
        val parameters = Bundle()
        parameters.putString("fields", "name,email,id")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * A cancelled login leaves the screen as it is and shows no error.
     */
    override fun onCancel() {}

    /**
     * A login error shows the activity's generic error.
     */
    override fun onError(exception: FacebookException) {
        clickListener.activity.showGenericError()
    }
}
