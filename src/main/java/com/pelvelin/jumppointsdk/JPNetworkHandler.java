/*
 * Keeps one process-wide handler that owns a single JPAutomationManager. The instance is created
 * when the class loads and is handed out through getInstance.
 */
package com.pelvelin.jumppointsdk;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class JPNetworkHandler {
    private static JPNetworkHandler ourInstance = new JPNetworkHandler();
    private static Lock reentantLock = new ReentrantLock();

    /**
     * Get JPNetworkHandler singleton instance
     *
     * @return JPNetworkHandler singleton instance
     */
    static public JPNetworkHandler getInstance() {
        // The lock is taken only while the field is null. The second check under the lock keeps
        // two racing threads from both constructing a handler.
        if (ourInstance == null) {
            try {
                reentantLock.lock();
                if (ourInstance == null) {
                    ourInstance = new JPNetworkHandler();
                }
            } finally {
                reentantLock.unlock();
            }
        }

        return ourInstance;
    }

    private JPAutomationManager mJPAutomationManager;

    /**
     * Private, so instances come only from getInstance. Each handler builds its manager once, and
     * getJPAutomationManager returns that same object on every call.
     */
    private JPNetworkHandler() {
        mJPAutomationManager = new JPAutomationManager();
    }

    /**
     * Gets the automation manager.
     *
     * @return the automation manager
     */
    public JPAutomationManager getJPAutomationManager() {
        return mJPAutomationManager;
    }
}
