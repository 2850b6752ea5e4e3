/*
 * Supplies app-level singletons: the context given at construction, the FirebaseAuth instance, a
 * scheduler and two backend URL strings.
 */
package com.velredex.android.di

import android.content.Context

import com.google.firebase.auth.FirebaseAuth
import com.velredex.android.networking.AppScheduler
import com.velredex.android.networking.Scheduler

import dagger.Module
import dagger.Provides

import javax.inject.Named
import javax.inject.Singleton

@Module
class AppModule constructor(val context: Context) {

    @Provides
    @Singleton
    fun providesContext(): Context {
        return context
    }

    @Provides
    @Singleton
    fun providesFirebaseAuth(): FirebaseAuth {
        return FirebaseAuth.getInstance()
    }

    @Provides
    @Singleton
    fun scheduler(): Scheduler = AppScheduler()

    /**
     * This String is unqualified, so any plain String injection receives this base URL, while the
     * token URL needs the authUrl name.
     */
    @Provides
    @Singleton
    fun apiUrl(): String {
        return "https://backend.example/"
    }

    @Provides
    @Singleton
    @Named("authUrl")
    fun authUrl(): String {
        return "https://backend.example/token"
    }
}
