/*
 * Reacts to bus events and ignores any that are not authorization errors. If a biometric decision
 * date is stored and fingerprint use is on, it shows the fingerprint dialog; otherwise it clears
 * pending subscriptions and logs out.
 */
package com.velredex.android.Activities

import com.velredex.android.R
import com.velredex.android.networking.RxBusEvent
import io.reactivex.functions.Consumer

class UnauthorizedHandler(private val activity: BaseActivity) : Consumer<Any> {

    override fun accept(it: Any) {
        if (it is RxBusEvent.AuthorizationError) {
            // A stored date of 0 or less counts as no decision.
            if (activity.prefs.getLong(R.string.biometric_decision_date) > 0 && activity.fingerprintStatus) {
                activity.showFingerprintDialog()
            } else {
                // clear() disposes the pending work but leaves the composite usable for later
                // additions.
                if (activity.compositeDisposable != null && !activity.compositeDisposable!!.isDisposed) {
                    activity.compositeDisposable?.clear()
                }
                activity.logOut(false)
            }
        }
    }
}
