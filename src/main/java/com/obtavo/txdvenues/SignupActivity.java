package com.obtavo.txdvenues;

import android.content.Intent;
import android.os.Bundle;

import com.ixvonor.activity.signup.NativeRegistrationActivity;
import com.ixvonor.activity.signup.NativeSignInActivity;

/**
 * The sign-up opened when native login is off. It hands its extras to the registration form,
 * which comes back to the basket when "INTENTKEY_OPENBASKET" is set and no other return screen
 * is named.
 */
public class SignupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        final Bundle lExtras = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        if (lExtras.getBoolean("INTENTKEY_OPENBASKET") && !lExtras.containsKey(NativeRegistrationActivity.KEY_EXTRAS_RETURN_SCREEN)) {
            NativeSignInActivity.addReturnScreenToBundle(lExtras, BasketActivity.class);
        }
        final Intent lIntent = new Intent(this, NativeRegistrationActivity.class);
        lIntent.putExtras(lExtras);
        startActivity(lIntent);
        finish();
    }
}
