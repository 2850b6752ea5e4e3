/*
 * Produces the OkHttpClient from a Cache and the two interceptors by delegating construction to
 * NetworkModule.providesOkHttpClient. It sits in the middle of the network types: the Cache,
 * ApiResponseInterceptor and AuthorizationInterceptor it asks for are the outputs of the
 * neighbouring factories, and its OkHttpClient is the type that the Retrofit factory's provider
 * supplies.
 */
package com.velredex.android.di;

import com.velredex.android.Util.AuthorizationInterceptor;
import com.velredex.android.networking.ApiResponseInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvidesOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Cache> cacheProvider;

  private final Provider<ApiResponseInterceptor> apiResponseInterceptorProvider;

  private final Provider<AuthorizationInterceptor> authorizationInterceptorProvider;

  /**
   * The providers are kept unresolved, so the cache and both interceptors are obtained only when
   * get is called.
   */
  public NetworkModule_ProvidesOkHttpClientFactory(NetworkModule module,
      Provider<Cache> cacheProvider,
      Provider<ApiResponseInterceptor> apiResponseInterceptorProvider,
      Provider<AuthorizationInterceptor> authorizationInterceptorProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
    this.apiResponseInterceptorProvider = apiResponseInterceptorProvider;
    this.authorizationInterceptorProvider = authorizationInterceptorProvider;
  }

  /**
   * Each call resolves the cache, then the response interceptor, then the authorization
   * interceptor, and throws NullPointerException if providesOkHttpClient returns null. Nothing
   * here keeps the client, so repeated calls invoke the module method again.
   */
  @Override
  public OkHttpClient get() {    
    return Preconditions.checkNotNull(
      module.providesOkHttpClient(cacheProvider.get(), apiResponseInterceptorProvider.get(), authorizationInterceptorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(NetworkModule module, Provider<Cache> cacheProvider,
      Provider<ApiResponseInterceptor> apiResponseInterceptorProvider,
      Provider<AuthorizationInterceptor> authorizationInterceptorProvider) {    
    return new NetworkModule_ProvidesOkHttpClientFactory(module, cacheProvider, apiResponseInterceptorProvider, authorizationInterceptorProvider);
  }
}
