/*
 * Supplies the LyfBillingService API by passing the Retrofit from its provider to
 * UserManagerModule.provideLyfBillingService.
 */
package com.velredex.android.di;

import com.velredex.android.api.LyfBillingService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class UserManagerModule_ProvideLyfBillingServiceFactory implements Factory<LyfBillingService> {
  private final UserManagerModule module;

  private final Provider<Retrofit> retrofitProvider;

  public UserManagerModule_ProvideLyfBillingServiceFactory(UserManagerModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Nothing is cached, so each call resolves Retrofit and invokes the module method again; a null
   * billing service is rejected with a NullPointerException carrying the fixed message.
   */
  @Override
  public LyfBillingService get() {    
    return Preconditions.checkNotNull(
      module.provideLyfBillingService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LyfBillingService> create(UserManagerModule module,
      Provider<Retrofit> retrofitProvider) {    
    return new UserManagerModule_ProvideLyfBillingServiceFactory(module, retrofitProvider);
  }
}
