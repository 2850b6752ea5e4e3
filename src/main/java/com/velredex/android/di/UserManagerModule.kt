/*
 * Wires the user layer. It creates one Retrofit proxy per API interface and wraps
 * SharedPreferences in a data store. It then combines the services, the store, FirebaseAuth and
 * the UserComponent builder into a single UserManager. The messaging service depends on that
 * manager, so requesting it builds the whole chain down to Retrofit and its OkHttp client.
 */
package com.velredex.android.di

import android.content.SharedPreferences

import com.google.firebase.auth.FirebaseAuth
import com.velredex.android.Util.UserDataStore
import com.velredex.android.Utility.Push.LyfMessagingService
import com.velredex.android.api.AuthService
import com.velredex.android.api.ContentService
import com.velredex.android.api.LyfBillingService
import com.velredex.android.api.UserService
import com.velredex.android.api.VideoCallService
import com.velredex.android.networking.UserManager

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import retrofit2.Retrofit

@Singleton
@Module
class UserManagerModule {


    @Provides
    @Singleton
    fun provideUserManager(
            authService : AuthService,
            userService: UserService,
            contentService: ContentService,
            videoCallService: VideoCallService,
            lyfBillingService: LyfBillingService,
            dataStore: UserDataStore,
            firebaseAuth: FirebaseAuth,
            userComponentBuilder: UserComponent.Builder
    ): UserManager {
        // The manager receives the UserComponent builder rather than a built component, so
        // building a user-scoped graph is left to the manager.
        return UserManager(
                authService,
                userService,
                contentService,
                videoCallService,
                lyfBillingService,
                dataStore,
                firebaseAuth,
                userComponentBuilder
        )
    }
    @Provides
    @Singleton
    fun provideUserDataStore(sharedPreferences: SharedPreferences): UserDataStore {
        return UserDataStore(sharedPreferences)
    }

    @Provides
    @Singleton
    fun provideFirebaseAuth(firebaseAuth: FirebaseAuth): FirebaseAuthModule {
        return FirebaseAuthModule(firebaseAuth)
    }

    @Provides
    @Singleton
    fun provideMessagingService(userManager: UserManager): LyfMessagingService {
        return LyfMessagingService(userManager)
    }

    @Singleton
    @Provides
    fun provideAuthService(retrofit: Retrofit): AuthService {
        return retrofit.create(AuthService::class.java)
    }

    @Singleton
    @Provides
    fun provideContentService(retrofit: Retrofit): ContentService {
        return retrofit.create(ContentService::class.java)
    }

    @Singleton
    @Provides
    fun provideVideoCallService(retrofit: Retrofit): VideoCallService {
        return retrofit.create(VideoCallService::class.java)
    }

    @Singleton
    @Provides
    fun provideLyfBillingService(retrofit: Retrofit): LyfBillingService {
        return retrofit.create(LyfBillingService::class.java)
    }

    @Singleton
    @Provides
    fun provideUserService(retrofit: Retrofit): UserService {
        return retrofit.create(UserService::class.java)
    }
}
