/*
 * Supplies Dagger with the RxJava 2 call adapter factory from
 * NetworkModule.providesRxJavaCallAdapterFactory, which lets Retrofit service methods return Rx
 * types.
 */
package com.velredex.android.di;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvidesRxJavaCallAdapterFactoryFactory implements Factory<RxJava2CallAdapterFactory> {
  private final NetworkModule module;

  public NetworkModule_ProvidesRxJavaCallAdapterFactoryFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public RxJava2CallAdapterFactory get() {
    // Nothing is cached here: the module is asked on each call, and a null answer ends in a
    // NullPointerException instead of being injected.
    return Preconditions.checkNotNull(
        module.providesRxJavaCallAdapterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RxJava2CallAdapterFactory> create(NetworkModule module) {
    return new NetworkModule_ProvidesRxJavaCallAdapterFactoryFactory(module);
  }
}
