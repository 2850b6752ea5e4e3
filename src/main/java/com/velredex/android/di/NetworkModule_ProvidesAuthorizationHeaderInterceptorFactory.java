/*
 * Builds an AuthorizationInterceptor on demand by taking a UserDataStore, a FirebaseAuth and an
 * RxBus from their providers and handing them to
 * NetworkModule.providesAuthorizationHeaderInterceptor. No instance is kept here, so every get
 * call reaches the module method again, and a null result is turned into an exception instead of
 * being passed on.
 */
package com.velredex.android.di;

import com.google.firebase.auth.FirebaseAuth;
import com.velredex.android.Util.AuthorizationInterceptor;
import com.velredex.android.Util.RxBus;
import com.velredex.android.Util.UserDataStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesAuthorizationHeaderInterceptorFactory implements Factory<AuthorizationInterceptor> {
  private final NetworkModule module;

  private final Provider<UserDataStore> userDataStoreProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  private final Provider<RxBus> busProvider;

  public NetworkModule_ProvidesAuthorizationHeaderInterceptorFactory(NetworkModule module,
      Provider<UserDataStore> userDataStoreProvider, Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<RxBus> busProvider) {
    this.module = module;
    this.userDataStoreProvider = userDataStoreProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.busProvider = busProvider;
  }

  /**
   * Providers are resolved left to right in the module method's parameter order (data store, auth,
   * bus); if the module returns null, a NullPointerException with the fixed message is thrown.
   */
  @Override
  public AuthorizationInterceptor get() {    
    return Preconditions.checkNotNull(
      module.providesAuthorizationHeaderInterceptor(userDataStoreProvider.get(), firebaseAuthProvider.get(), busProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuthorizationInterceptor> create(NetworkModule module, Provider<UserDataStore> userDataStoreProvider, Provider<FirebaseAuth> firebaseAuthProvider, Provider<RxBus> busProvider) {    
    return new NetworkModule_ProvidesAuthorizationHeaderInterceptorFactory(module, userDataStoreProvider, firebaseAuthProvider, busProvider);
  }
}
