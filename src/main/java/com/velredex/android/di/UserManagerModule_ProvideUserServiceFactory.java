/*
 * Supplies Dagger with the UserService that UserManagerModule.provideUserService builds from a
 * Retrofit instance, which is read from retrofitProvider on each get.
 */
package com.velredex.android.di;

import com.velredex.android.api.UserService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class UserManagerModule_ProvideUserServiceFactory implements Factory<UserService> {
  private final UserManagerModule module;

  private final Provider<Retrofit> retrofitProvider;

  public UserManagerModule_ProvideUserServiceFactory(UserManagerModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UserService get() {
    // Retrofit is fetched before the module runs, so a failure while building Retrofit surfaces
    // from this call; a null UserService throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideUserService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserService> create(UserManagerModule module, Provider<Retrofit> retrofitProvider) {
    return new UserManagerModule_ProvideUserServiceFactory(module, retrofitProvider);
  }
}
