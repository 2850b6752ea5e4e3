/*
 * Starts Facebook sign-up when the button is tapped. It plays a sound and gives the activity a new
 * callback manager. It registers SignUpFacebookLoginCallback with the login manager before it
 * clears the failure flag, shows loading and calls attemptSignUp(2).
 */
package com.velredex.android.Activities

import android.view.View
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

internal class SignUpFacebookClickListener (val activity: SignUpActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        AudioManager.getInstance(activity)?.playSound(R.raw.ui_login_signup)
        activity.callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(activity.callbackManager, SignUpFacebookLoginCallback(this))
        activity.failure = false
        activity.setLoading(true)
        activity.attemptSignUp(2)
    }
}
