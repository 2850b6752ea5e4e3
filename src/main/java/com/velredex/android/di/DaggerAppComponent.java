/*
 * Builds the application-wide object graph. The Builder collects modules, initialize wraps each
 * module factory in a DoubleCheck provider, and the accessor methods hand out the resulting
 * instances. Because DoubleCheck keeps the first value, every object reached through these
 * providers is created once per component and then shared: the cache and SharedPreferences use the
 * same Context, and all five API services come from one Retrofit. A user scope is built on demand
 * through UserComponentBuilder, with each built component keeping its own User. The plus method
 * creates a login subcomponent around a LoginActivityModule.
 */
package com.velredex.android.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.velredex.android.Activities.LoginActivity;
import com.velredex.android.DataModels.User;
import com.velredex.android.Util.AuthorizationInterceptor;
import com.velredex.android.Util.RxBus;
import com.velredex.android.Util.UserDataStore;
import com.velredex.android.Utility.Push.LyfMessagingService;
import com.velredex.android.api.AuthService;
import com.velredex.android.api.ContentService;
import com.velredex.android.api.LyfBillingService;
import com.velredex.android.api.UserService;
import com.velredex.android.api.VideoCallService;
import com.velredex.android.networking.ApiResponseInterceptor;
import com.velredex.android.networking.Scheduler;
import com.velredex.android.networking.UserManager;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider below is assigned once in initialize. All except the user component builder
   * provider wrap their factory in DoubleCheck, so the first get() builds the instance and later
   * calls return the cached one.
   */
  private Provider<Context> providesContextProvider;

  private Provider<Gson> providesGsonProvider;

  private Provider<GsonConverterFactory> providesGsonConverterFactoryProvider;

  private Provider<RxJava2CallAdapterFactory> providesRxJavaCallAdapterFactoryProvider;

  private Provider<Cache> providesOkhttpCacheProvider;

  private Provider<SharedPreferences> providesSharedPreferencesProvider;

  private Provider<UserDataStore> provideUserDataStoreProvider;

  private Provider<RxBus> rxBusProvider;

  private Provider<FirebaseAuth> providesFirebaseAuthProvider;

  private Provider<ApiResponseInterceptor> providesJwtInterceptorProvider;

  private Provider<AuthorizationInterceptor> providesAuthorizationHeaderInterceptorProvider;

  private Provider<OkHttpClient> providesOkHttpClientProvider;

  private Provider<Retrofit> providesRetrofitProvider;

  private Provider<Scheduler> schedulerProvider;

  private Provider<AuthService> provideAuthServiceProvider;

  private Provider<UserService> provideUserServiceProvider;

  private Provider<ContentService> provideContentServiceProvider;

  private Provider<VideoCallService> provideVideoCallServiceProvider;

  private Provider<LyfBillingService> provideLyfBillingServiceProvider;

  private Provider<UserManager> provideUserManagerProvider;

  private Provider<LyfMessagingService> provideMessagingServiceProvider;

  private Provider<UserComponent.Builder> userComponentBuilderProvider;

  /**
   * The constructor is private, so instances come only from Builder.build(), which has already
   * filled in any missing optional modules.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.providesContextProvider = DoubleCheck.provider(AppModule_ProvidesContextFactory.create(builder.appModule));
    this.providesGsonProvider = DoubleCheck.provider(NetworkModule_ProvidesGsonFactory.create(builder.networkModule));
    // Takes providesGsonProvider from the line above, so the converter uses the single memoized
    // Gson.
    this.providesGsonConverterFactoryProvider = DoubleCheck.provider(NetworkModule_ProvidesGsonConverterFactoryFactory.create(builder.networkModule, providesGsonProvider));
    this.providesRxJavaCallAdapterFactoryProvider = DoubleCheck.provider(NetworkModule_ProvidesRxJavaCallAdapterFactoryFactory.create(builder.networkModule));
    // The OkHttp cache and, on the next line, SharedPreferences both read the same memoized
    // Context.
    this.providesOkhttpCacheProvider = DoubleCheck.provider(NetworkModule_ProvidesOkhttpCacheFactory.create(builder.networkModule, providesContextProvider));
    this.providesSharedPreferencesProvider = DoubleCheck.provider(StorageModule_ProvidesSharedPreferencesFactory.create(builder.storageModule, providesContextProvider));
    this.provideUserDataStoreProvider = DoubleCheck.provider(UserManagerModule_ProvideUserDataStoreFactory.create(builder.userManagerModule, providesSharedPreferencesProvider));
    this.rxBusProvider = DoubleCheck.provider(NetworkModule_RxBusFactory.create(builder.networkModule));
    this.providesFirebaseAuthProvider = DoubleCheck.provider(AppModule_ProvidesFirebaseAuthFactory.create(builder.appModule));
    // Both interceptors draw on the same UserDataStore, RxBus and FirebaseAuth, created on the
    // three preceding lines.
    this.providesJwtInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvidesJwtInterceptorFactory.create(builder.networkModule, provideUserDataStoreProvider, rxBusProvider, providesFirebaseAuthProvider));
    this.providesAuthorizationHeaderInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvidesAuthorizationHeaderInterceptorFactory.create(builder.networkModule, provideUserDataStoreProvider, providesFirebaseAuthProvider, rxBusProvider));
    // The client takes the cache and both interceptors. The first retrofit() call triggers this
    // whole chain, running from Context through SharedPreferences and UserDataStore to the
    // interceptors, and each link is built once.
    this.providesOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvidesOkHttpClientFactory.create(builder.networkModule, providesOkhttpCacheProvider, providesJwtInterceptorProvider, providesAuthorizationHeaderInterceptorProvider));
    this.providesRetrofitProvider = DoubleCheck.provider(NetworkModule_ProvidesRetrofitFactory.create(builder.networkModule, providesGsonConverterFactoryProvider, providesRxJavaCallAdapterFactoryProvider, providesOkHttpClientProvider));
    this.schedulerProvider = DoubleCheck.provider(AppModule_SchedulerFactory.create(builder.appModule));
    // All five service providers share one Retrofit instance, so every API interface uses the same
    // client, converter and call adapter.
    this.provideAuthServiceProvider = DoubleCheck.provider(UserManagerModule_ProvideAuthServiceFactory.create(builder.userManagerModule, providesRetrofitProvider));
    this.provideUserServiceProvider = DoubleCheck.provider(UserManagerModule_ProvideUserServiceFactory.create(builder.userManagerModule, providesRetrofitProvider));
    this.provideContentServiceProvider = DoubleCheck.provider(UserManagerModule_ProvideContentServiceFactory.create(builder.userManagerModule, providesRetrofitProvider));
    this.provideVideoCallServiceProvider = DoubleCheck.provider(UserManagerModule_ProvideVideoCallServiceFactory.create(builder.userManagerModule, providesRetrofitProvider));
    this.provideLyfBillingServiceProvider = DoubleCheck.provider(UserManagerModule_ProvideLyfBillingServiceFactory.create(builder.userManagerModule, providesRetrofitProvider));
    // This provider is not memoized: each get() returns a fresh UserComponentBuilder, so every
    // user component starts empty and must receive its own UserModule.
    this.userComponentBuilderProvider = new Provider<UserComponent.Builder>() {
      @Override
      public UserComponent.Builder get() {
        return new UserComponentBuilder();
      }
    };
    // It is assigned after the builder provider above because UserManager receives that provider
    // along with the five services, the data store and FirebaseAuth.
    this.provideUserManagerProvider = DoubleCheck.provider(UserManagerModule_ProvideUserManagerFactory.create(builder.userManagerModule, provideAuthServiceProvider, provideUserServiceProvider, provideContentServiceProvider, provideVideoCallServiceProvider, provideLyfBillingServiceProvider, provideUserDataStoreProvider, providesFirebaseAuthProvider, userComponentBuilderProvider));
    // The messaging service depends only on UserManager, so it gets the same memoized instance
    // that userManager() returns.
    this.provideMessagingServiceProvider = DoubleCheck.provider(UserManagerModule_ProvideMessagingServiceFactory.create(builder.userManagerModule, provideUserManagerProvider));
  }

  @Override
  public Context context() {
    // The accessors call get() on the memoized providers, so repeated calls return the same
    // object; the first call builds it along with its dependencies.
    return providesContextProvider.get();
  }

  @Override
  public Retrofit retrofit() {
    return providesRetrofitProvider.get();
  }

  @Override
  public Scheduler scheduler() {
    return schedulerProvider.get();
  }

  @Override
  public SharedPreferences sharedPreferences() {
    return providesSharedPreferencesProvider.get();
  }

  @Override
  public LyfMessagingService lyfMessagingService() {
    return provideMessagingServiceProvider.get();
  }

  @Override
  public UserManager userManager() {
    return provideUserManagerProvider.get();
  }

  @Override
  public UserComponent.Builder userComponentBuilder() {
    // Builds a fresh builder directly instead of through userComponentBuilderProvider. Both paths
    // give an unshared builder on each call.
    return new UserComponentBuilder();
  }

  @Override
  public Cache cache() {
    return providesOkhttpCacheProvider.get();
  }

  @Override
  public RxBus bus() {
    return rxBusProvider.get();
  }

  @Override
  public LoginActivityComponent plus(LoginActivityComponent.LoginActivityModule loginActivityModule) {
    // Creates a new login subcomponent on each call. A null module fails in the
    // LoginActivityComponentImpl constructor with a NullPointerException.
    return new LoginActivityComponentImpl(loginActivityModule);
  }

  /**
   * Collects modules before build(). Each setter rejects null with a NullPointerException and
   * returns the builder for chaining.
   */
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    private StorageModule storageModule;

    private UserManagerModule userManagerModule;

    private Builder() {
    }

    /**
     * AppModule has no default, so builder().build() without appModule(...) throws an
     * IllegalStateException naming AppModule. The other three modules fall back to new instances.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (storageModule == null) {
        this.storageModule = new StorageModule();
      }
      if (userManagerModule == null) {
        this.userManagerModule = new UserManagerModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder storageModule(StorageModule storageModule) {
      this.storageModule = Preconditions.checkNotNull(storageModule);
      return this;
    }

    public Builder userManagerModule(UserManagerModule userManagerModule) {
      this.userManagerModule = Preconditions.checkNotNull(userManagerModule);
      return this;
    }
  }

  /**
   * Non-static inner class, so each instance is tied to the DaggerAppComponent that created it.
   */
  private final class LoginActivityComponentImpl implements LoginActivityComponent {
    @SuppressWarnings("unused")
    private final LoginActivityComponent.LoginActivityModule loginActivityModule;

    private LoginActivityComponentImpl(LoginActivityComponent.LoginActivityModule loginActivityModule) {
      this.loginActivityModule = Preconditions.checkNotNull(loginActivityModule);
    }

    /**
     * Returns the same activity it was given without setting any of its fields.
     */
    @Override
    public LoginActivity inject(LoginActivity activity) {
      return activity;
    }
  }

  /**
   * Holds one user-scoped graph. Its User provider is memoized, so getUser() returns the same User
   * for the life of this component.
   */
  private final class UserComponentImpl implements UserComponent {
    private Provider<User> provideUserProvider;

    private UserComponentImpl(UserComponentBuilder userComponentBuilder) {
      initialize(userComponentBuilder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final UserComponentBuilder userComponentBuilder) {
      // Built from the UserModule that UserComponentBuilder.build() has already checked for null.
      this.provideUserProvider = DoubleCheck.provider(UserModule_ProvideUserFactory.create(userComponentBuilder.userModule));
    }

    @Override
    public User getUser() {
      return provideUserProvider.get();
    }
  }

  /**
   * Builder for the user subcomponent; sessionModule must be called before build().
   */
  private final class UserComponentBuilder implements UserComponent.Builder {
    private UserModule userModule;

    @Override
    public UserComponentBuilder sessionModule(UserModule userModule) {
      this.userModule = Preconditions.checkNotNull(userModule);
      return this;
    }

    @Override
    public UserComponent build() {
      // Without a UserModule, build() throws an IllegalStateException instead of creating a
      // component with no User source.
      if (userModule == null) {
        throw new IllegalStateException(UserModule.class.getCanonicalName() + " must be set");
      }
      return new UserComponentImpl(this);
    }
  }
}
