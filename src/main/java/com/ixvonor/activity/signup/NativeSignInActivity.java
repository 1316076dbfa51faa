package com.ixvonor.activity.signup;

import android.os.Bundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the screens that send a user to the native sign-in share: the Facebook read permissions of
 * the sign-in buttons, and the screen to come back to once signed in.
 */
public final class NativeSignInActivity {

    /**
     * The permissions behind the profile fields that NativeRegistrationActivity reads from the
     * Graph "me" request.
     */
    public static final List<String> LIST_FACEBOOK_PERMISSIONS = Collections.unmodifiableList(Arrays.asList(
            "public_profile", "email", "user_birthday", "user_gender", "user_location"));

    private NativeSignInActivity() {
    }

    /**
     * Names the screen that NativeRegistrationActivity.onSignedIn returns to.
     */
    public static void addReturnScreenToBundle(Bundle pBundle, Class<?> pReturnScreen) {
        pBundle.putString(NativeRegistrationActivity.KEY_EXTRAS_RETURN_SCREEN, pReturnScreen.getName());
    }
}
