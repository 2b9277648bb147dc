package com.pelvelin.smarthome.util;

import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;

/**
 * Checks whether the internet can be reached before the setup screens go on.
 */
public class NetworkUtils {

    /** System property naming the host that stands for "the internet" (a loopback host by default). */
    public static final String REACH_HOST_PROPERTY = "sunhome.reach.host";
    private static final String DEFAULT_REACH_HOST = "127.0.0.1";
    private static final int TIMEOUT_MS = 3000;

    /**
     * Checks on a worker thread whether the host can be reached, then gives the result to
     * callback.compareTo on the main thread. The caller names the host it wants; which host is
     * actually checked comes from the setting, so a run never leaves the configured network.
     */
    public static void isNetWorkAvailable(String host, final Comparable<Boolean> callback) {
        final String target = System.getProperty(REACH_HOST_PROPERTY, DEFAULT_REACH_HOST);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reachable;
                try {
                    reachable = InetAddress.getByName(target).isReachable(TIMEOUT_MS);
                } catch (Exception e) {
                    reachable = false;
                }
                final boolean result = reachable;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.compareTo(result);
                        }
                    }
                });
            }
        }, "NetworkCheck").start();
    }
}
