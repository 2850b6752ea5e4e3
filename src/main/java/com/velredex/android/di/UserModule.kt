package com.velredex.android.di

import com.velredex.android.DataModels.User

import dagger.Module
import dagger.Provides

/**
 * Holds the user of one session (UserComponent).
 */
@Module
class UserModule(private val user: User) {

    @Provides
    @UserScope
    fun provideUser(): User = user
}
