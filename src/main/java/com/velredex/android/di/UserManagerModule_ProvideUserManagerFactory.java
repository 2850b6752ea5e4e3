/*
 * Builds the UserManager from eight dependencies, all resolved from providers and passed to
 * UserManagerModule.provideUserManager: the auth, user, content, video call and billing API
 * services, the UserDataStore, FirebaseAuth and a UserComponent.Builder. Four of those services
 * come from Retrofit-based factories in this package, and the UserDataStore is the same type the
 * network interceptors take, so resolving a UserManager reaches into most of the graph. The
 * builder parameter gives provideUserManager a way to create user-scoped subcomponents.
 */
package com.velredex.android.di;

import com.google.firebase.auth.FirebaseAuth;
import com.velredex.android.Util.UserDataStore;
import com.velredex.android.api.AuthService;
import com.velredex.android.api.ContentService;
import com.velredex.android.api.LyfBillingService;
import com.velredex.android.api.UserService;
import com.velredex.android.api.VideoCallService;
import com.velredex.android.networking.UserManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserManagerModule_ProvideUserManagerFactory implements Factory<UserManager> {
  private final UserManagerModule module;

  private final Provider<AuthService> authServiceProvider;

  private final Provider<UserService> userServiceProvider;

  private final Provider<ContentService> contentServiceProvider;

  private final Provider<VideoCallService> videoCallServiceProvider;

  private final Provider<LyfBillingService> lyfBillingServiceProvider;

  private final Provider<UserDataStore> dataStoreProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  /**
   * This is a provider of the builder rather than a built UserComponent, so any creation of the
   * user-scoped subcomponent is left to provideUserManager and not done by this factory.
   */
  private final Provider<UserComponent.Builder> userComponentBuilderProvider;

  /**
   * The constructor only stores the module and the eight providers; nothing is resolved until get
   * runs.
   */
  public UserManagerModule_ProvideUserManagerFactory(UserManagerModule module,
      Provider<AuthService> authServiceProvider, Provider<UserService> userServiceProvider,
      Provider<ContentService> contentServiceProvider,
      Provider<VideoCallService> videoCallServiceProvider,
      Provider<LyfBillingService> lyfBillingServiceProvider, Provider<UserDataStore> dataStoreProvider,
      Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<UserComponent.Builder> userComponentBuilderProvider) {
    this.module = module;
    this.authServiceProvider = authServiceProvider;
    this.userServiceProvider = userServiceProvider;
    this.contentServiceProvider = contentServiceProvider;
    this.videoCallServiceProvider = videoCallServiceProvider;
    this.lyfBillingServiceProvider = lyfBillingServiceProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.userComponentBuilderProvider = userComponentBuilderProvider;
  }

  /**
   * The arguments are resolved left to right in the parameter order of provideUserManager, so each
   * get call pulls all eight providers first. A null UserManager throws NullPointerException with
   * the fixed message. Nothing is kept here, so repeated calls rebuild the inputs unless the
   * providers themselves return held instances.
   */
  @Override
  public UserManager get() {    
    return Preconditions.checkNotNull(
      module.provideUserManager(authServiceProvider.get(), userServiceProvider.get(), contentServiceProvider.get(), videoCallServiceProvider.get(), lyfBillingServiceProvider.get(), dataStoreProvider.get(), firebaseAuthProvider.get(), userComponentBuilderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserManager> create(UserManagerModule module,
      Provider<AuthService> authServiceProvider, Provider<UserService> userServiceProvider,
      Provider<ContentService> contentServiceProvider,
      Provider<VideoCallService> videoCallServiceProvider,
      Provider<LyfBillingService> lyfBillingServiceProvider, Provider<UserDataStore> dataStoreProvider,
      Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<UserComponent.Builder> userComponentBuilderProvider) {    
    return new UserManagerModule_ProvideUserManagerFactory(module, authServiceProvider, userServiceProvider, contentServiceProvider, videoCallServiceProvider, lyfBillingServiceProvider, dataStoreProvider, firebaseAuthProvider, userComponentBuilderProvider);
  }
}
