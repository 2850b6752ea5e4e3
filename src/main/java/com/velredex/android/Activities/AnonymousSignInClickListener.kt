/*
 * A click starts anonymous Firebase sign-in and hands the result to
 * AnonymousSignInCompleteListener.
 */
package com.velredex.android.Activities

import android.view.View

class AnonymousSignInClickListener(val activity: SignUpActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        activity.app.auth.signInAnonymously().addOnCompleteListener(AnonymousSignInCompleteListener(this))
    }
}
