package com.velredex.android.Util;

import java.util.Observable;

/**
 * Process-wide channel from the push service to the screens: every BaseActivity observes it while
 * it exists, and each call below notifies all observers with its argument.
 */
public class BroadcastObservable extends Observable {
    private static final BroadcastObservable instance = new BroadcastObservable();

    public static BroadcastObservable getInstance() {
        return instance;
    }

    /**
     * A push payload as received.
     */
    public void updateValue(Object data) {
        notifyAll(data);
    }

    /**
     * A thread changed, such as a queued thread being cancelled.
     */
    public void update(String threadId) {
        notifyAll(threadId);
    }

    public void threadShared(String key) {
        notifyAll(key);
    }

    public void acceptLyfSupportThread(String key) {
        notifyAll(key);
    }

    private void notifyAll(Object arg) {
        setChanged();
        notifyObservers(arg);
    }
}
