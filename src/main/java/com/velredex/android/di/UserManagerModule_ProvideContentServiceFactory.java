/*
 * Supplies the ContentService by passing the Retrofit from its provider to
 * UserManagerModule.provideContentService.
 */
package com.velredex.android.di;

import com.velredex.android.api.ContentService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class UserManagerModule_ProvideContentServiceFactory implements Factory<ContentService> {
  private final UserManagerModule module;

  private final Provider<Retrofit> retrofitProvider;

  public UserManagerModule_ProvideContentServiceFactory(UserManagerModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * The Retrofit provider is resolved only here, not in the constructor; each call repeats the
   * module call, and a null ContentService ends in NullPointerException instead of being returned.
   */
  @Override
  public ContentService get() {    
    return Preconditions.checkNotNull(
      module.provideContentService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ContentService> create(UserManagerModule module,
      Provider<Retrofit> retrofitProvider) {    
    return new UserManagerModule_ProvideContentServiceFactory(module, retrofitProvider);
  }
}
