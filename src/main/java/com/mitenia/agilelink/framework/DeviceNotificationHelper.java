package com.mitenia.agilelink.framework;

import android.os.Handler;
import android.os.Looper;

import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.error.AylaError;

/**
 * Sets up the notifications of a newly registered device. The device cloud sends no push
 * notifications of its own; the user picks what to be told about on the device's notification
 * screen (NotificationsTabFragment). So a new device needs nothing set up, and the listener hears
 * at once that it is ready.
 */
public class DeviceNotificationHelper {
    private final AylaDevice _device;

    public interface DeviceNotificationHelperListener {
        /**
         * @param error null when the device's notifications are ready
         */
        void newDeviceUpdated(AylaDevice device, AylaError error);
    }

    public DeviceNotificationHelper(AylaDevice device) {
        _device = device;
    }

    public void initializeNewDeviceNotifications(final DeviceNotificationHelperListener listener) {
        // Answered on the main thread, like the cloud's own callbacks.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.newDeviceUpdated(_device, null);
            }
        });
    }
}
