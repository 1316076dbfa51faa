package com.ixvonor.activity.signup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.ixvonor.api.callback.LoginUserCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.LoginUserResponse;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.prefs.StyleHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native sign-in: e-mail and password, the registration form, and guest checkout where the
 * settings and the ordering mode allow it and a screen to come back to is named. It is opened
 * with NativeRegistrationActivity's extras (the return screen, finish after sign-in) among the
 * caller's own, and hands them all on.
 */
public class NativeSignInActivity extends BaseActivity {

    /**
     * The permissions behind the profile fields that NativeRegistrationActivity reads from the
     * Graph "me" request.
     */
    public static final List<String> LIST_FACEBOOK_PERMISSIONS = Collections.unmodifiableList(Arrays.asList(
            "public_profile", "email", "user_birthday", "user_gender", "user_location"));

    /**
     * This stays null when the extra is absent or names no class, and guest checkout is then
     * hidden.
     */
    private Class<?> mReturnScreen;

    /**
     * Names the screen that NativeRegistrationActivity.onSignedIn returns to.
     */
    public static void addReturnScreenToBundle(Bundle pBundle, Class<?> pReturnScreen) {
        // The screen is stored as its class name, a String, so it can travel in a Bundle. onCreate
        // resolves it with Class.forName.
        pBundle.putString(NativeRegistrationActivity.KEY_EXTRAS_RETURN_SCREEN, pReturnScreen.getName());
    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.activity_sign_in_native);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setBarTitle(getString(R.string.sign_in));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StyleHelper.getInstance().setStyledViewBackground(findViewById(R.id.ll_signIn));
        try {
            // As in NativeRegistrationActivity: a name that does not resolve leaves no return screen.
            final String lReturnScreen = getIntent().getStringExtra(NativeRegistrationActivity.KEY_EXTRAS_RETURN_SCREEN);
            mReturnScreen = lReturnScreen != null ? Class.forName(lReturnScreen) : null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        final Button lSignIn = findViewById(R.id.btn_signIn);
        final Button lCreateAccount = findViewById(R.id.btn_createAccount);
        final Button lGuest = findViewById(R.id.btn_continueAsGuest);
        for (Button lButton : Arrays.asList(lSignIn, lCreateAccount, lGuest)) {
            StyleHelper.getInstance().setStyledButton(lButton);
        }
        lSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                onSignIn();
            }
        });
        lCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // The form answers the caller of this screen, as when the caller opened it itself.
                startActivity(new Intent(getIntent()).setClass(NativeSignInActivity.this, NativeRegistrationActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                // This screen leaves the stack, so going back from the form returns to the caller
                // rather than here.
                finish();
            }
        });
        // The guest button shows only when all three hold: the style setting, the ordering mode's
        // guest support, and a resolved return screen. The return-screen condition matters because
        // the guest path needs somewhere to go.
        lGuest.setVisibility(StyleHelper.getInstance().getIsUseGuestCheckout() && getAccessor().getOrderingMode().isSupportsGuestCheckout()
                && mReturnScreen != null ? View.VISIBLE : View.GONE);
        lGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // No login is made. The visibility rule above means mReturnScreen is not null
                // whenever this button can be pressed.
                NativeRegistrationActivity.onSignedIn(NativeSignInActivity.this, mReturnScreen, true);
            }
        });
    }

    /**
     * Refuses an empty field; otherwise logs in, shows the server's error, or goes on as after
     * any sign-in.
     */
    private void onSignIn() {
        final EditText lEmail = findViewById(R.id.et_email);
        final EditText lPassword = findViewById(R.id.et_password);
        final String lEmailAddress = lEmail.getText().toString().trim();
        // The e-mail is trimmed before the check, so spaces alone count as empty. The password is
        // not trimmed and is sent exactly as typed.
        if (lEmailAddress.isEmpty() || lPassword.getText().length() == 0) {
            (lEmailAddress.isEmpty() ? lEmail : lPassword).setError(getString(R.string.sign_in_required));
            return;
        }
        closeKeyboard();
        final ProgressDialog lProgressDialog = showProgressPrompt(getString(R.string.sign_in_progress));
        try {
            final JSONObject lUser = new JSONObject().put(NativeRegistrationActivity.API_FIELD_EMAIL_ADDRESS, lEmailAddress)
                    .put(NativeRegistrationActivity.API_FIELD_PASSWORD, lPassword.getText().toString());
            getTXDApplication().getIOrderClient().onLoginUser(lUser, new LoginUserCallback(this, true) {

                @Override
                public void onRequestResult(iOrderClient pClient, ApiResponse pApiResponse, LoginUserResponse pLoginResponse) {
                    // The base callback's result handling runs before the prompt closes and the
                    // screen moves on.
                    super.onRequestResult(pClient, pApiResponse, pLoginResponse);
                    lProgressDialog.dismiss();
                    // The finish-after-sign-in flag comes from this screen's own intent and is
                    // false when absent.
                    NativeRegistrationActivity.onSignedIn(NativeSignInActivity.this, mReturnScreen,
                            getIntent().getBooleanExtra(NativeRegistrationActivity.KEY_EXTRAS_FINIS_AFTER_SIGNIN, false), false);
                }

                @Override
                public void onRequestFailed(JSONObject pJson, ApiError pApiError) {
                    lProgressDialog.dismiss();
                    showErrorDialog(NativeSignInActivity.this, pApiError.getTitle(), pApiError.getMessage(), false);
                }
            });
        } catch (JSONException e) {
            // This closes the prompt when the call throws, so it is not left open.
            lProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        if (pItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(pItem);
    }
}
