/*
 * Produces a FirebaseAuthModule, not a FirebaseAuth: the FirebaseAuth from its provider is the
 * input to UserManagerModule.provideFirebaseAuth, and the module's result is the output.
 */
package com.velredex.android.di;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserManagerModule_ProvideFirebaseAuthFactory implements Factory<FirebaseAuthModule> {
  private final UserManagerModule module;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  public UserManagerModule_ProvideFirebaseAuthFactory(UserManagerModule module,
      Provider<FirebaseAuth> firebaseAuthProvider) {
    this.module = module;
    this.firebaseAuthProvider = firebaseAuthProvider;
  }

  /**
   * Every call resolves the FirebaseAuth and calls the module again. A null FirebaseAuthModule
   * raises NullPointerException with the fixed message.
   */
  @Override
  public FirebaseAuthModule get() {    
    return Preconditions.checkNotNull(
      module.provideFirebaseAuth(firebaseAuthProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FirebaseAuthModule> create(UserManagerModule module,
      Provider<FirebaseAuth> firebaseAuthProvider) {    
    return new UserManagerModule_ProvideFirebaseAuthFactory(module, firebaseAuthProvider);
  }
}
