/*
 * Supplies the okhttp3 Cache by passing a Context from its provider to
 * NetworkModule.providesOkhttpCache, and rejects a null result with a NullPointerException.
 */
package com.velredex.android.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;

public final class NetworkModule_ProvidesOkhttpCacheFactory implements Factory<Cache> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  public NetworkModule_ProvidesOkhttpCacheFactory(NetworkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * The Context is fetched again on every call and no Cache is stored, so two calls mean two
   * invocations of the module method.
   */
  @Override
  public Cache get() {    
    return Preconditions.checkNotNull(
      module.providesOkhttpCache(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Cache> create(NetworkModule module, Provider<Context> contextProvider) {    
    return new NetworkModule_ProvidesOkhttpCacheFactory(module, contextProvider);
  }
}
