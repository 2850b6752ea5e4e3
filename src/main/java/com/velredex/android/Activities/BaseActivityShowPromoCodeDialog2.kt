/*
 * Submit handler for the promo code dialog. It builds a PromoCodeRequest from the input's text and
 * subscribes to the user manager's submitPromo. The result goes to a success consumer and an error
 * consumer, which both read back this listener's fields.
 */
package com.velredex.android.Activities

import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.velredex.android.DataModels.Requests.PromoCodeRequest

import kotlin.jvm.internal.Ref

/**
 * These fields are left public because the success and error consumers reach the activity, dialog,
 * input and form through this listener.
 */
internal class BaseActivityShowPromoCodeDialog2(
        val activity: BaseActivity, val promoInput: Ref.ObjectRef<*>, val dialog: Ref.ObjectRef<*>, val promoForm: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View) {
        val promoCodePost = PromoCodeRequest()
        // The text is sent as typed, with no trimming and no check for empty input.
        promoCodePost.promo_code = (promoInput.element as TextInputEditText).text.toString()
        // If the activity has no compositeDisposable, nothing is sent and the click does nothing.
        if (activity.compositeDisposable != null)
            activity.compositeDisposable!!.add(activity.userManager!!.submitPromo(promoCodePost)
                    .subscribe(BaseActivityShowPromoCodeDialog2Success(this),
                            BaseActivityShowPromoCodeDialog2Error(this)))
    }
}
