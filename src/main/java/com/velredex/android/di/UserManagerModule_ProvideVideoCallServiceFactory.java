/*
 * Supplies the VideoCallService API by passing the Retrofit from its provider to
 * UserManagerModule.provideVideoCallService.
 */
package com.velredex.android.di;

import com.velredex.android.api.VideoCallService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class UserManagerModule_ProvideVideoCallServiceFactory implements Factory<VideoCallService> {
  private final UserManagerModule module;

  private final Provider<Retrofit> retrofitProvider;

  public UserManagerModule_ProvideVideoCallServiceFactory(UserManagerModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Retrofit is resolved on every call and the service is not stored, so each call reaches the
   * module method again; a null VideoCallService is rejected with a NullPointerException carrying
   * the fixed message.
   */
  @Override
  public VideoCallService get() {    
    return Preconditions.checkNotNull(
      module.provideVideoCallService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoCallService> create(UserManagerModule module,
      Provider<Retrofit> retrofitProvider) {    
    return new UserManagerModule_ProvideVideoCallServiceFactory(module, retrofitProvider);
  }
}
