package com.alnomex.autofill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.autofill.AutofillManager;

/**
 * The system's autofill service, which can fill the sign-up form.
 */
public final class AutofillHelper {

    private AutofillHelper() {
    }

    /**
     * AutofillManager exists only from API 26 (Android O), so older devices always report false.
     */
    public static boolean isAutofillEnabled(Context pContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        final AutofillManager lManager = pContext.getSystemService(AutofillManager.class);
        return lManager != null && lManager.isEnabled();
    }

    /**
     * Opens the system dialog that picks an autofill service, when the device supports autofill
     * and none is on yet.
     */
    public static void openAutoserviceDialog(Activity pActivity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        final AutofillManager lManager = pActivity.getSystemService(AutofillManager.class);
        // Does nothing when autofill is unsupported or already on, so repeated calls open nothing
        // once a service is set.
        if (lManager != null && lManager.isAutofillSupported() && !lManager.isEnabled()) {
            final Intent lIntent = new Intent(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE);
            lIntent.setData(Uri.parse("package:" + pActivity.getPackageName()));
            // Without this check, startActivity would throw ActivityNotFoundException on a device
            // with no handler for the action.
            if (lIntent.resolveActivity(pActivity.getPackageManager()) != null) {
                pActivity.startActivity(lIntent);
            }
        }
    }
}
