/*
 * Hands out increasing draft IDs from one shared atomic counter; the first call returns 2.
 */
package com.velredex.android.Utility;

import java.util.concurrent.atomic.AtomicInteger;

public class DraftID {
    private static final AtomicInteger draftIdCounter = new AtomicInteger(1);

    public static int getID() {
        return draftIdCounter.incrementAndGet();
    }
}
