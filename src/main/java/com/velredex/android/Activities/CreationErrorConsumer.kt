/*
 * Handles a failed account-creation call. It prints the stack trace, builds a Google sign-in
 * client with the app's web client ID and signs it out. For HTTP errors it shows a toast with the
 * server's JSON message, or with the exception's message if there is none. Other errors show no
 * toast.
 */
package com.velredex.android.Activities

import android.util.Log
import android.widget.Toast

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.velredex.android.R
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import io.reactivex.functions.Consumer

class CreationErrorConsumer(private val outer: AccountCreationCompleteListener): Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(outer.activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        val mGoogleSignInClient = GoogleSignIn.getClient(outer.activity, gso)
        mGoogleSignInClient.signOut()
        if (e is HttpException) {
            val body = e.response().errorBody()
            // Any parse failure in the error body becomes null rather than throwing, so the
            // fallback on the next line applies.
            val json : JsonNode? = try { ObjectMapper().readTree("" + body?.string()) } catch (ex: Exception) { null }
            // A body with no message field, or one that failed to parse, falls back to the
            // HttpException's own message.
            val message = json?.get("message")?.asText() ?: e.message()
            Log.e("INFO", "ERRORED: " + message)
            Toast.makeText(outer.activity, message, Toast.LENGTH_LONG).show()
        }
    }
}
