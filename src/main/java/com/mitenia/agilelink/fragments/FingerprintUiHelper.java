package com.mitenia.agilelink.fragments;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.mitenia.agilelink.framework.AMAPCore;

/**
 * Fingerprint support of the settings screen.
 */
public class FingerprintUiHelper {
    /**
     * @return true if this phone has a fingerprint reader and at least one fingerprint enrolled
     */
    public static boolean isFingerprintAuthAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Context context = AMAPCore.sharedInstance().getContext();
        if (context == null) {
            return false;
        }
        FingerprintManager fingerprintManager =
                (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            return fingerprintManager != null
                    && fingerprintManager.isHardwareDetected()
                    && fingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            // The app lacks the fingerprint permission.
            return false;
        }
    }
}
