/*
 * Declares the app-wide singleton Dagger component built from four modules. It exposes graph
 * objects to code that is not injected, and opens two child graphs: the UserComponent builder and
 * the login activity component.
 */
package com.velredex.android.di

import android.content.Context
import android.content.SharedPreferences

import com.velredex.android.Util.RxBus
import com.velredex.android.Utility.Push.LyfMessagingService
import com.velredex.android.networking.Scheduler
import com.velredex.android.networking.UserManager

import dagger.Component

import javax.inject.Singleton

import okhttp3.Cache

import retrofit2.Retrofit

@Singleton
@Component(modules = [AppModule::class, NetworkModule::class, StorageModule::class, UserManagerModule::class])
interface AppComponent {
    fun sharedPreferences() : SharedPreferences

    fun retrofit(): Retrofit

    fun bus(): RxBus

    fun context(): Context

    fun cache(): Cache

    fun userComponentBuilder(): UserComponent.Builder

    /**
     * The login component is created by passing its module instance here, and it can use every
     * singleton above.
     */
    fun plus(loginActivityModule: LoginActivityComponent.LoginActivityModule): LoginActivityComponent

    fun userManager(): UserManager

    fun scheduler(): Scheduler

    fun lyfMessagingService(): LyfMessagingService
}
