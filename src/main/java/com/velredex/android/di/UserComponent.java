/*
 * Declares a user-scoped subcomponent over UserModule that exposes the User; it is created by
 * giving a UserModule to its Builder and then calling build.
 */
package com.velredex.android.di;

import com.velredex.android.DataModels.User;

import dagger.Subcomponent;

@UserScope
@Subcomponent(modules = UserModule.class)
public interface UserComponent {
    User getUser();

    @Subcomponent.Builder
    interface Builder{
        Builder sessionModule(UserModule module);
        UserComponent build();
    }
}
