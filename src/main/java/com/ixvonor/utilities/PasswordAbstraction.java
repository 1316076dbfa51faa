package com.ixvonor.utilities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.alnomex.util.FingerprintHelper;
import com.obtavo.txdvenues.CoreActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asks the user to prove who they are, with a fingerprint (auth) or the device's lock screen
 * (onAuthenticateWithKeyGuard). Results are delivered on the main thread.
 */
public class PasswordAbstraction {

    /**
     * This is the request code for the lock-screen result. It must not clash with any other
     * request code the activity uses.
     */
    public static final int REQUEST_KEYGUARD = 4711;

    public interface IAuthenticationListener {
        void onAuthenticationResult(List<String> pResults, boolean pIsAuthenticated);
    }

    private final CoreActivity mActivity;

    public PasswordAbstraction(CoreActivity pActivity) {
        mActivity = pActivity;
    }

    /**
     * True when the device can authenticate the user with a fingerprint.
     */
    public static boolean isAbstractionPossible(Context pContext) {
        return FingerprintHelper.fingerPrintIsEnabled(pContext);
    }

    /**
     * Fingerprint authentication; on success the listener gets ["fingerprint"] and true.
     */
    public void auth(String pTitle, String pDescription, final IAuthenticationListener pListener) {
        // FingerprintManager exists only from API 23. Earlier devices, and devices without usable
        // fingerprints, fail at once inside this call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !isAbstractionPossible(mActivity)) {
            pListener.onAuthenticationResult(Collections.<String>emptyList(), false);
            return;
        }
        FingerprintManager lManager = (FingerprintManager) mActivity.getSystemService(Context.FINGERPRINT_SERVICE);
        // Only success and error reach the listener. A finger that is not recognised calls
        // onAuthenticationFailed, which is not overridden, so the sensor keeps listening and the
        // listener hears nothing.
        lManager.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult pResult) {
                List<String> lResults = new ArrayList<>();
                lResults.add("fingerprint");
                pListener.onAuthenticationResult(lResults, true);
            }

            @Override
            public void onAuthenticationError(int pErrorCode, CharSequence pErrString) {
                pListener.onAuthenticationResult(Collections.<String>emptyList(), false);
            }
        }, null);
    }

    /**
     * Confirmation through the lock screen. On success the listener gets the given strings and
     * true; a device without a secure lock cannot confirm, so that fails.
     */
    public void onAuthenticateWithKeyGuard(final List<String> pIntents, String pTitle, String pDescription, final IAuthenticationListener pListener) {
        KeyguardManager lKeyguardManager = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
        // A null KeyguardManager is handled the same way as a device without a secure lock.
        Intent lIntent = lKeyguardManager == null ? null : lKeyguardManager.createConfirmDeviceCredentialIntent(pTitle, pDescription);
        if (lIntent == null) {
            pListener.onAuthenticationResult(Collections.<String>emptyList(), false);
            return;
        }
        // The result listener is registered before the confirmation starts, so the result cannot
        // arrive before the listener exists.
        mActivity.onAnticipateResult(REQUEST_KEYGUARD, new CoreActivity.IActivityResultListener() {
            @Override
            public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
                // Backing out of the lock screen gives RESULT_CANCELED, which counts as a failure
                // with an empty list.
                boolean lSuccess = pResultCode == Activity.RESULT_OK;
                // On success the caller's own list object is handed back.
                pListener.onAuthenticationResult(lSuccess ? pIntents : Collections.<String>emptyList(), lSuccess);
            }
        });
        mActivity.startActivityForResult(lIntent, REQUEST_KEYGUARD);
    }
}
