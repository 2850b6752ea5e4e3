/*
 * Activity-scoped Dagger subcomponent for LoginActivity that installs LoginActivityModule, which
 * passes the activity to BaseActivityModule.
 */
package com.velredex.android.di;

import com.velredex.android.Activities.LoginActivity;

import dagger.Subcomponent;

@ActivityScope @Subcomponent(modules = {
        LoginActivityComponent.LoginActivityModule.class
}) public interface LoginActivityComponent {

    // The generated implementation returns the activity it receives unchanged.
    LoginActivity inject(LoginActivity activity);

    @dagger.Module class LoginActivityModule extends BaseActivityModule<LoginActivity> {

        /**
         * Package-private, so only code in com.velredex.android.di can create this module.
         */
        LoginActivityModule(LoginActivity activity) {
            super(activity);
        }
    }
}
