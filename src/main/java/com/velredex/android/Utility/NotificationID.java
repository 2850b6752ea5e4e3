package com.velredex.android.Utility;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide, increasing IDs for posted notifications, so each one stands on its own. The first
 * call returns 1, and the count restarts with the process.
 */
public class NotificationID {
    private static final AtomicInteger notificationIdCounter = new AtomicInteger(0);

    public static int getID() {
        return notificationIdCounter.incrementAndGet();
    }
}
