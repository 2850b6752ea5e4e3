/*
 * Supplies a LyfMessagingService built from a UserManager via
 * UserManagerModule.provideMessagingService; the UserManager type it needs is the output of the
 * UserManager factory in this package.
 */
package com.velredex.android.di;

import com.velredex.android.Utility.Push.LyfMessagingService;
import com.velredex.android.networking.UserManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserManagerModule_ProvideMessagingServiceFactory implements Factory<LyfMessagingService> {
  private final UserManagerModule module;

  private final Provider<UserManager> userManagerProvider;

  public UserManagerModule_ProvideMessagingServiceFactory(UserManagerModule module,
      Provider<UserManager> userManagerProvider) {
    this.module = module;
    this.userManagerProvider = userManagerProvider;
  }

  /**
   * Resolving the UserManager provider on each call may in turn resolve all of the UserManager's
   * own dependencies; a null messaging service throws NullPointerException.
   */
  @Override
  public LyfMessagingService get() {    
    return Preconditions.checkNotNull(
      module.provideMessagingService(userManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LyfMessagingService> create(UserManagerModule module,
      Provider<UserManager> userManagerProvider) {    
    return new UserManagerModule_ProvideMessagingServiceFactory(module, userManagerProvider);
  }
}
