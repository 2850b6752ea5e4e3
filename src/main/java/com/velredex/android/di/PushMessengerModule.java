/*
 * Holds a LyfMessagingService and a UserManager passed to its constructor; it declares no other
 * members, so it only stores those two references.
 */
package com.velredex.android.di;

import com.velredex.android.Utility.Push.LyfMessagingService;
import com.velredex.android.networking.UserManager;

public class PushMessengerModule {

    private LyfMessagingService service;
    private UserManager  userManager;

    public PushMessengerModule(LyfMessagingService service, UserManager userManager) {
        this.service = service;
        this.userManager = userManager;
    }
}
