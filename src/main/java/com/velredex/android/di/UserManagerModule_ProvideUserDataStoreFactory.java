/*
 * Supplies the UserDataStore by handing SharedPreferences from its provider to
 * UserManagerModule.provideUserDataStore. UserDataStore is one of the inputs both interceptor
 * factories and the UserManager factory ask for.
 */
package com.velredex.android.di;

import android.content.SharedPreferences;

import com.velredex.android.Util.UserDataStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserManagerModule_ProvideUserDataStoreFactory implements Factory<UserDataStore> {
  private final UserManagerModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public UserManagerModule_ProvideUserDataStoreFactory(UserManagerModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  /**
   * SharedPreferences is resolved on every call and the store is not kept here, so each call
   * invokes the module again; a null store fails with NullPointerException and the fixed message.
   */
  @Override
  public UserDataStore get() {    
    return Preconditions.checkNotNull(
      module.provideUserDataStore(sharedPreferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserDataStore> create(UserManagerModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {    
    return new UserManagerModule_ProvideUserDataStoreFactory(module, sharedPreferencesProvider);
  }
}
