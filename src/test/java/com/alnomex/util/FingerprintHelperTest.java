/*
 * Checks that FingerprintHelper.fingerPrintIsEnabled is true only when the FingerprintManager
 * shadow reports both detected hardware and at least one enrolled fingerprint, by switching each
 * condition on the shadow of the application's fingerprint service.
 */
package com.alnomex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintHelperTest {

    @Test
    public void enabledOnlyWithHardwareAndEnrolledFingerprints() {
        Context context = RuntimeEnvironment.getApplication();
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager shadow = Shadow.extract(manager);
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(0);
        assertFalse(FingerprintHelper.fingerPrintIsEnabled(context));

        // With hardware present, one enrolled fingerprint is enough to turn the result true.
        shadow.setDefaultFingerprints(1);
        assertTrue(FingerprintHelper.fingerPrintIsEnabled(context));

        // Hardware going away turns it false again, even with a fingerprint still enrolled.
        shadow.setIsHardwareDetected(false);
        assertFalse(FingerprintHelper.fingerPrintIsEnabled(context));
    }
}
