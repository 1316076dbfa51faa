package com.obtavo.txdvenues;

import android.os.Bundle;

import com.ixvonor.activity.signup.NativeRegistrationActivity;
import com.ixvonor.activity.signup.NativeSignInActivity;

/**
 * The sign-up opened when native login is off. It hands its extras to the native sign-in (the
 * account while signed in), which comes back to the basket when "INTENTKEY_OPENBASKET" is set and
 * no other return screen is named.
 */
public class SignupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        // A copy, so adding the return screen leaves the intent's own extras unchanged; no extras
        // gives an empty bundle.
        final Bundle lExtras = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        // A return screen already named wins over the basket.
        if (lExtras.getBoolean("INTENTKEY_OPENBASKET") && !lExtras.containsKey(NativeRegistrationActivity.KEY_EXTRAS_RETURN_SCREEN)) {
            NativeSignInActivity.addReturnScreenToBundle(lExtras, BasketActivity.class);
        }
        onLaunchNativeSignUp(lExtras, false);
        finish();
    }
}
