/*
 * Handles BiometricPrompt outcomes for the activity it wraps, driving that activity's fingerprint
 * dialog, prompt and session state. User cancellation and failed attempts both dismiss the dialog,
 * cancel the prompt, report a fingerprint failure and log out. Other errors restart the activity's
 * authentication check. Success relabels the dialog, then continues through a token refresh, a
 * session started from saved credentials, or a logout when neither is available.
 */
package com.velredex.android.Activities

import android.util.Log
import android.widget.TextView

import androidx.biometric.BiometricPrompt

import com.velredex.android.R

class AuthenticationCheckCallback(internal val activity: BaseActivity) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        Log.e("INFO", "ERROR? " + errorCode + ", " + errString)
        if (errorCode == 13 || errorCode == 5) { // negative button or canceled
            activity.fingerPrintDialog?.dismiss()
            activity.biometricPrompt?.cancelAuthentication()
            activity.fingerprintFail()
            activity.logOut(false)
        } else {
            // Any other error code gets the default handling, then the activity's authentication
            // check runs again.
            super.onAuthenticationError(errorCode, errString)
            activity.authenticationCheck()
        }
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        // Relies on fingerPrintDialog being set; a null dialog throws here.
        val title = activity.fingerPrintDialog!!.findViewById<TextView>(R.id.title)
        val desc = activity.fingerPrintDialog!!.findViewById<TextView>(R.id.desc)
        title.text = "Success!"
        desc.text = "Loading Lyf..."

        // Preference order: an existing signed-in user, then saved email and password that are
        // both non-empty, otherwise logout.
        if (activity.app.auth.currentUser != null) {
            activity.app.auth.currentUser!!.getIdToken(true)
                    .addOnCompleteListener(TokenRefreshListener(this))
        } else if (!activity.prefs.getString(R.string.saved_pwd).isNullOrEmpty() && !activity.prefs.getString(R.string.saved_email).isNullOrEmpty()) {
            activity.compositeDisposable?.add(activity.userManager!!.startSessionForUser(activity.prefs.getString(R.string.saved_email), activity.prefs.getString(R.string.saved_pwd))
                    .subscribe(StartSessionSuccessConsumer(this),
                            StartSessionFailureConsumer(this)))
        } else {
            activity.fingerprintFail()
            activity.logOut(false)
        }
    }

    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        activity.fingerPrintDialog?.dismiss()
        activity.biometricPrompt?.cancelAuthentication()
        activity.fingerprintFail()
        activity.logOut(false)
    }
}
