/*
 * Generic Dagger factory that returns the activity from a BaseActivityModule for any BaseActivity
 * subtype T. get() asks the module each time and throws NullPointerException on null, and create
 * fixes T so the result is a Factory<T>.
 */
package com.velredex.android.di;

import com.velredex.android.Activities.BaseActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseActivityModule_ProvideActivityFactory<T extends BaseActivity>
    implements Factory<T> {
  private final BaseActivityModule<T> module;

  public BaseActivityModule_ProvideActivityFactory(BaseActivityModule<T> module) {
    this.module = module;
  }

  @Override
  public T get() {
    return Preconditions.checkNotNull(
        module.provideActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static <T extends BaseActivity> Factory<T> create(BaseActivityModule<T> module) {
    return new BaseActivityModule_ProvideActivityFactory<T>(module);
  }
}
