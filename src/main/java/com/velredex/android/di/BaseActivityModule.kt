package com.velredex.android.di

import android.app.Activity

import dagger.Module
import dagger.Provides

/**
 * Hands an activity component the activity it was made for.
 */
@Module
abstract class BaseActivityModule<T : Activity>(private val activity: T) {

    @Provides
    @ActivityScope
    fun provideActivity(): T = activity
}
