/*
 * Error consumer for the promo code submission. It prints the stack trace and shows a message on
 * the promo form through the activity's setErrorView. For an HTTP error it tries to read a message
 * field from the JSON error body. A parse failure, a missing field or a non-HTTP error all fall
 * back to a fixed generic message.
 */
package com.velredex.android.Activities

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import io.reactivex.functions.Consumer

internal class BaseActivityShowPromoCodeDialog2Error(private val clickListener: BaseActivityShowPromoCodeDialog2) : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(e: Throwable) {
        e.printStackTrace()
        if (e is HttpException) {
            val response = e.response()!!.errorBody()
            val mapper = ObjectMapper()
            val message = try {
                // String concatenation turns a null body into the text null, which has no message
                // field, so the fallback is used.
                val root = mapper.readTree("" + response?.string())
                // A body of {"message":"Code expired"} yields "Code expired". A body without that
                // field yields null through ?., and then the fallback.
                root.get("message")?.asText()
            } catch (ex: Exception) {
                null
            } ?: "An error occurred. Please try again later."
            clickListener.activity.setErrorView(clickListener.promoForm.element as TextInputLayout,
                    clickListener.promoInput.element as TextInputEditText, message, false)
        } else {
            clickListener.activity.setErrorView(clickListener.promoForm.element as TextInputLayout,
                    clickListener.promoInput.element as TextInputEditText, "An error occurred. Please try again later.", false)
        }
    }
}
