/*
 * Dagger factory that asks AppModule for FirebaseAuth on every get(). DaggerAppComponent wraps it
 * in DoubleCheck, so the module is called once per component.
 */
package com.velredex.android.di;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesFirebaseAuthFactory implements Factory<FirebaseAuth> {
  private final AppModule module;

  public AppModule_ProvidesFirebaseAuthFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public FirebaseAuth get() {
    // A null from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.providesFirebaseAuth(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FirebaseAuth> create(AppModule module) {
    return new AppModule_ProvidesFirebaseAuthFactory(module);
  }
}
