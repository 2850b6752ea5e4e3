/*
 * Hands out the RxBus from NetworkModule.rxBus, which takes no inputs, so the factory holds only
 * the module.
 */
package com.velredex.android.di;

import com.velredex.android.Util.RxBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_RxBusFactory implements Factory<RxBus> {
  private final NetworkModule module;

  public NetworkModule_RxBusFactory(NetworkModule module) {
    this.module = module;
  }

  /**
   * Each call goes back to the module and fails with NullPointerException if the bus is null.
   */
  @Override
  public RxBus get() {    
    return Preconditions.checkNotNull(
      module.rxBus(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RxBus> create(NetworkModule module) {    
    return new NetworkModule_RxBusFactory(module);
  }
}
