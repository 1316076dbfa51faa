package com.obtavo.txdvenues;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.alnomex.basketSession.BasketSession;
import com.alnomex.reward.mvp.view.RewardsListActivity;
import com.ixvonor.activity.signup.NativeRegistrationActivity;
import com.ixvonor.activity.signup.NativeSignInActivity;
import com.ixvonor.data.Venue;
import com.ixvonor.utilities.ActivityBuffer;
import com.ixvonor.utilities.RootDialogHandler;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.txdvenues.views.TXDAlertDialogBuilder;

/**
 * Base of the app's screens: the toolbar title, alerts and progress prompts, opening other
 * screens (sign-up, loyalty card verification, venue), and an ActivityBuffer for work that needs
 * the screen resumed.
 */
public class BaseActivity extends CoreActivity {

    /**
     * Request code of the native sign-up when the caller gives none.
     */
    public static final int REQUEST_NATIVE_SIGN_UP = 7;

    /**
     * Attached to this screen only between onResume and onPause.
     */
    private final ActivityBuffer mActivityBuffer = new ActivityBuffer();
    private int mResumeCount = 0;

    @Override
    protected void onResume() {
        super.onResume();
        mActivityBuffer.onAttach(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Counted in onPostResume, after onResume has finished, so isMultiResume stays false for
        // the whole first onResume.
        mResumeCount++;
    }

    @Override
    protected void onPause() {
        // Detached before the pause goes on, so nothing in the buffer runs on a pausing screen.
        mActivityBuffer.onDetach();
        super.onPause();
    }

    /**
     * False during the first onResume of this screen, true in every later one.
     */
    public boolean isMultiResume() {
        return mResumeCount > 0;
    }

    public ActivityBuffer getActivityBuffer() {
        return mActivityBuffer;
    }

    public Accessor getAccessor() {
        return Accessor.getCurrent();
    }

    public TXDApplication getTXDApplication() {
        return (TXDApplication) getApplication();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int pId) {
        return (T) findViewById(pId);
    }

    /**
     * Whether the screen offers the terms and conditions.
     */
    protected boolean isTermsSupported() {
        return false;
    }

    // ---------------
    // Toolbar
    // ---------------

    public void setBarTitle(String pTitle) {
        setBarTitle(pTitle, null);
    }

    public void setBarTitle(String pTitle, String pSubtitle) {
        ActionBar lActionBar = getSupportActionBar();
        if (lActionBar != null) {
            lActionBar.setTitle(pTitle);
            lActionBar.setSubtitle(pSubtitle);
        } else {
            // Without an action bar only the window title is set; the subtitle is dropped.
            setTitle(pTitle);
        }
    }

    /**
     * The title with the current venue's name below it.
     */
    public void setBarTitleWithVenueName(String pTitle) {
        Venue lVenue = getAccessor().getCurrentVenue();
        setBarTitle(pTitle, lVenue == null ? null : lVenue.getName());
    }

    /**
     * Shows the current wait time in the indicator, as "15 mins" or, long, "Wait time: 15 mins".
     */
    public void setupWaitTime(TextView pIndicator, boolean pLongFormat) {
        // A wait of 15 gives "15 mins", or "Wait time: 15 mins" in the long format.
        String lWait = getAccessor().currentWaitTime() + " mins";
        pIndicator.setText(pLongFormat ? "Wait time: " + lWait : lWait);
    }

    // ---------------
    // Keyboard
    // ---------------

    public void hideKeyboard(View pView) {
        InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (lManager != null && pView != null) {
            lManager.hideSoftInputFromWindow(pView.getWindowToken(), 0);
        }
    }

    public void closeKeyboard() {
        View lFocus = getCurrentFocus();
        // When nothing has focus, the decor view's window token still identifies this window.
        hideKeyboard(lFocus != null ? lFocus : getWindow().getDecorView());
    }

    // ---------------
    // Dialogs
    // ---------------

    public ProgressDialog showProgressPrompt(String pTitle) {
        ProgressDialog lProgressDialog = new ProgressDialog(this);
        lProgressDialog.setMessage(pTitle);
        StyleHelper.getInstance().setStyledProgressDialog(this, lProgressDialog);
        return RootDialogHandler.getSingleton().show(this, lProgressDialog);
    }

    public AlertDialog alert(String pTitle, String pMessage) {
        return alert(pTitle, pMessage, null, null);
    }

    public AlertDialog alert(String pTitle, String pMessage, DialogInterface.OnClickListener pOkListener, DialogInterface.OnCancelListener pCancelListener) {
        TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(this);
        lBuilder.setTitle(pTitle).setMessage(pMessage).setPositiveButton("OK", pOkListener).setOnCancelListener(pCancelListener);
        StyleHelper.getInstance().styleAlert(lBuilder);
        return RootDialogHandler.getSingleton().show(this, lBuilder.create());
    }

    public AlertDialog alert(String pTitle, String pMessage, String pOkText, String pCancelText, DialogInterface.OnClickListener pOkListener, DialogInterface.OnClickListener pCancelListener, boolean pCancelable) {
        TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(this);
        lBuilder.setTitle(pTitle).setMessage(pMessage).setCancelable(pCancelable).setPositiveButton(pOkText, pOkListener);
        // A null cancel text leaves the alert with only the OK button.
        if (pCancelText != null) {
            lBuilder.setNegativeButton(pCancelText, pCancelListener);
        }
        StyleHelper.getInstance().styleAlert(lBuilder);
        return RootDialogHandler.getSingleton().show(this, lBuilder.create());
    }

    /**
     * An error alert; with pFinishOnClose the screen closes when it is dismissed.
     */
    public void showErrorDialog(Context pContext, String pTitle, String pMessage, final boolean pFinishOnClose) {
        AlertDialog lDialog = alert(pTitle, pMessage);
        if (pFinishOnClose) {
            // Dismissal covers both OK and cancel, so either one closes the screen.
            lDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface pDialog) {
                    finish();
                }
            });
        }
    }

    // ---------------
    // Navigation
    // ---------------

    /**
     * Opens a screen with the extras; pClearTop brings an open instance of it to the front,
     * closing the screens above it.
     */
    public void openActivity(Class<?> pActivity, boolean pClearTop, Bundle pExtras) {
        startActivity(buildIntent(pActivity, pClearTop, pExtras));
    }

    public void openActivity(Class<?> pActivity, boolean pClearTop, Bundle pExtras, Bundle pOptions, int pRequestCode) {
        startActivityForResult(buildIntent(pActivity, pClearTop, pExtras), pRequestCode, pOptions);
    }

    private Intent buildIntent(Class<?> pActivity, boolean pClearTop, Bundle pExtras) {
        Intent lIntent = new Intent(this, pActivity);
        if (pClearTop) {
            lIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (pExtras != null) {
            lIntent.putExtras(pExtras);
        }
        return lIntent;
    }

    public void openWebPageActivity(String pUrl) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl)));
    }

    /**
     * Makes the venue and sales area current and opens its menu.
     */
    public void selectVenue(Venue pVenue, Long pSalesAreaId) {
        getAccessor().setCurrentVenue(pVenue, pSalesAreaId);
        Intent lIntent = new Intent(this, VenueActivity.class);
        // Clears the screens above an open VenueActivity and finishes this one, so back does not
        // return here.
        lIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        lIntent.putExtra("fragment", "menuList");
        startActivity(lIntent);
        finish();
    }

    public void onShowTableNumberPicker(Activity pActivity, int pRequestCode) {
        Intent lIntent = new Intent(pActivity, TableNumbersActivity.class);
        // Passes -1 when no sales area is current.
        lIntent.putExtra(TableNumbersActivity.INTENTKEY_SALES_AREA_ID, getAccessor().getPreferences().getSalesAreaId());
        pActivity.startActivityForResult(lIntent, pRequestCode);
    }

    /**
     * Sets the result that tells the caller the basket session expired, and closes.
     */
    public void onSessionExpiredResult() {
        Intent lData = new Intent();
        lData.putExtra(BasketSession.SESSION_EXPIRED_KEY, true);
        // Closing as cancelled with this flag set is what tells the caller the session expired,
        // not just that the user backed out.
        setResult(RESULT_CANCELED, lData);
        finish();
    }

    public void onLaunchNativeSignUp(Bundle pExtras, boolean pEnableBackButton) {
        onLaunchNativeSignUp(false, pExtras, pEnableBackButton);
    }

    public void onLaunchNativeSignUp(boolean pForResult, Bundle pExtras, boolean pEnableBackButton) {
        onLaunchNativeSignUp(pForResult, pExtras, pEnableBackButton, REQUEST_NATIVE_SIGN_UP);
    }

    /**
     * Opens the native sign-in screen with the caller's extras while signed out, and the
     * registration screen in update mode (the account) while signed in; for a result when asked.
     */
    public void onLaunchNativeSignUp(boolean pForResult, Bundle pExtras, boolean pEnableBackButton, int pRequestCode) {
        boolean lSignedIn = getAccessor().isSignedIn();
        Intent lIntent = new Intent(this, lSignedIn ? NativeRegistrationActivity.class : NativeSignInActivity.class);
        if (pExtras != null) {
            lIntent.putExtras(pExtras);
        }
        // The update flag is added after the caller's extras, so it overrides any value they
        // passed.
        if (lSignedIn) {
            lIntent.putExtra(NativeRegistrationActivity.KEY_EXTRAS_IS_UPDATE_DETAILS, true);
        }
        // Always set, overriding any value in the caller's extras.
        lIntent.putExtra(NativeRegistrationActivity.KEY_EXTRAS_IS_ENABLE_BACK_BUTTON, pEnableBackButton);
        if (pForResult) {
            startActivityForResult(lIntent, pRequestCode);
        } else {
            startActivity(lIntent);
        }
    }

    public void openLoyaltyCardVerificationScreen(boolean pEnableBackButton) {
        startActivity(getLoyaltyCardVerificationIntent(pEnableBackButton));
    }

    public void openLoyaltyCardVerificationScreen(boolean pEnableBackButton, int pRequestCode) {
        startActivityForResult(getLoyaltyCardVerificationIntent(pEnableBackButton), pRequestCode);
    }

    /**
     * The native registration screen in its link-loyalty (card verification) mode.
     */
    private Intent getLoyaltyCardVerificationIntent(boolean pEnableBackButton) {
        Intent lIntent = new Intent(this, NativeRegistrationActivity.class);
        lIntent.putExtra(NativeRegistrationActivity.KEY_EXTRAS_IS_LINK_LOYALTY, true);
        lIntent.putExtra(NativeRegistrationActivity.KEY_EXTRAS_IS_ENABLE_BACK_BUTTON, pEnableBackButton);
        return lIntent;
    }

    /**
     * Shows the loyalty card's balance: the rewards list, with each reward's balance; pFinish also
     * closes the caller.
     */
    public static void onOpenLoyaltyBalance(BaseActivity pActivity, boolean pFinish) {
        pActivity.startActivity(new Intent(pActivity, RewardsListActivity.class));
        if (pFinish) {
            pActivity.finish();
        }
    }
}
