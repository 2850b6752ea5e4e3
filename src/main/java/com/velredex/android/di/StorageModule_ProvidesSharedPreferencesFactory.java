/*
 * Supplies Dagger with the SharedPreferences from StorageModule.providesSharedPreferences, taking
 * the Context from contextProvider on each get and rejecting a null result.
 */
package com.velredex.android.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvidesSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final StorageModule module;

  private final Provider<Context> contextProvider;

  public StorageModule_ProvidesSharedPreferencesFactory(StorageModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // Each get asks contextProvider and then the module again; the module returns the default
    // preferences file for that context, so repeated calls with the same application context reach
    // the same file.
    return Preconditions.checkNotNull(
        module.providesSharedPreferences(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(StorageModule module, Provider<Context> contextProvider) {
    return new StorageModule_ProvidesSharedPreferencesFactory(module, contextProvider);
  }
}
