/*
 * Issues increasing int IDs from one static atomic counter; they start at 1 and restart with each
 * process.
 */
package com.velredex.android.Utility;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationActionID {
    private static final AtomicInteger actionIdCounter = new AtomicInteger(0);

    public static int getID() {
        return actionIdCounter.incrementAndGet();
    }
}
