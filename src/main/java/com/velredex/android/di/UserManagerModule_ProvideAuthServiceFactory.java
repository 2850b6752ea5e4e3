/*
 * Creates the AuthService API by handing the resolved Retrofit to
 * UserManagerModule.provideAuthService.
 */
package com.velredex.android.di;

import com.velredex.android.api.AuthService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class UserManagerModule_ProvideAuthServiceFactory implements Factory<AuthService> {
  private final UserManagerModule module;

  private final Provider<Retrofit> retrofitProvider;

  public UserManagerModule_ProvideAuthServiceFactory(UserManagerModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Retrofit is fetched on every call and nothing is stored, so each call reaches
   * provideAuthService again; a null service throws NullPointerException with the fixed message.
   */
  @Override
  public AuthService get() {    
    return Preconditions.checkNotNull(
      module.provideAuthService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuthService> create(UserManagerModule module,
      Provider<Retrofit> retrofitProvider) {    
    return new UserManagerModule_ProvideAuthServiceFactory(module, retrofitProvider);
  }
}
