/*
 * Dagger factory that reads the Scheduler from AppModule.scheduler() on each get() and rejects
 * null with a NullPointerException. The component keeps the first result through DoubleCheck.
 */
package com.velredex.android.di;

import com.velredex.android.networking.Scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_SchedulerFactory implements Factory<Scheduler> {
  private final AppModule module;

  public AppModule_SchedulerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return Preconditions.checkNotNull(
        module.scheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Scheduler> create(AppModule module) {
    return new AppModule_SchedulerFactory(module);
  }
}
