package com.velredex.android.Util

import com.google.firebase.auth.FirebaseAuth

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Puts "Authorization: Bearer <stored token>" on every request that goes out while a token is
 * stored. ApiResponseInterceptor, which runs after it, retries a 401/403 with a refreshed token.
 */
class AuthorizationInterceptor(
        private val userDataStore: UserDataStore,
        firebaseAuth: FirebaseAuth,
        bus: RxBus
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = userDataStore.getBearerToken()
        if (token.isEmpty()) return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
    }
}
