/*
 * Reports true only on API 23 and above when a FingerprintManager exists, has hardware detected
 * and has at least one enrolled fingerprint; otherwise false.
 */
package com.alnomex.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class FingerprintHelper {

    public static boolean fingerPrintIsEnabled(Context context) {
        boolean result = false;
        // Android Marshmallow and above only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // fingerprint support
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            // A device without the fingerprint service gives null here, leaving the result false.
            if (fingerprintManager != null) {
                if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints())
                    result = true;
            }
        }

        return result;
    }

}
