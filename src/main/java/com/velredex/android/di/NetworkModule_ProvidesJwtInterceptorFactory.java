/*
 * Supplies the ApiResponseInterceptor by resolving a UserDataStore, an RxBus and a FirebaseAuth
 * and passing them to NetworkModule.providesJwtInterceptor, with the result checked for null on
 * every get call.
 */
package com.velredex.android.di;

import com.google.firebase.auth.FirebaseAuth;
import com.velredex.android.Util.RxBus;
import com.velredex.android.Util.UserDataStore;
import com.velredex.android.networking.ApiResponseInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesJwtInterceptorFactory implements Factory<ApiResponseInterceptor> {
  private final NetworkModule module;

  private final Provider<UserDataStore> userDataStoreProvider;

  private final Provider<RxBus> busProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  /**
   * The constructor only stores the providers and resolves none of them, so creating this factory
   * does not create the store, bus or auth objects.
   */
  public NetworkModule_ProvidesJwtInterceptorFactory(NetworkModule module,
      Provider<UserDataStore> userDataStoreProvider, Provider<RxBus> busProvider,
      Provider<FirebaseAuth> firebaseAuthProvider) {
    this.module = module;
    this.userDataStoreProvider = userDataStoreProvider;
    this.busProvider = busProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
  }

  /**
   * The argument order here is store, bus, auth, which differs from the authorization interceptor
   * factory, and it must match the signature of providesJwtInterceptor.
   */
  @Override
  public ApiResponseInterceptor get() {    
    return Preconditions.checkNotNull(
      module.providesJwtInterceptor(userDataStoreProvider.get(), busProvider.get(), firebaseAuthProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiResponseInterceptor> create(NetworkModule module, Provider<UserDataStore> userDataStoreProvider, Provider<RxBus> busProvider, Provider<FirebaseAuth> firebaseAuthProvider) {    
    return new NetworkModule_ProvidesJwtInterceptorFactory(module, userDataStoreProvider, busProvider, firebaseAuthProvider);
  }
}
