/*
 * Drives NativeRegistrationActivity, SignupActivity and NativeSignInActivity through the real
 * client. Each test gets a new StubServer whose URL is written into StyleHelper. Form rows pair a
 * tv_label TextView with et_value and tv_error views, so row, field, type and error find a row by
 * its exact label text. submit presses a button by its styled title. Dialogs are answered by their
 * text through AccountTestSupport. ShadowGraphRequest replaces Facebook's Graph call, answering
 * synchronously with sMe, a static the Facebook test sets. Results are read from Accessor's
 * signed-in state, profile and loyalty code.
 */
package com.ixvonor.activity.signup;

import static com.ixvonor.activity.signup.AccountTestSupport.answer;
import static com.ixvonor.activity.signup.AccountTestSupport.click;
import static com.ixvonor.activity.signup.AccountTestSupport.find;
import static com.ixvonor.activity.signup.AccountTestSupport.idle;
import static com.ixvonor.activity.signup.AccountTestSupport.register;
import static com.ixvonor.activity.signup.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.alnomex.loyalty.cardassociation.mvp.view.LoyaltyCardSelectionActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvonor.data.ApiHistory;
import com.ixvonor.data.ApiHistoryDao;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BasketActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.SignupActivity;
import com.obtavo.txdvenues.VenueActivity;
import com.obtavo.txdvenues.prefs.StyleHelper;

import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;


/**
 * Jobs A1-A6: the sign-up, profile, loyalty link and Facebook screen, through the real activity and
 * client against the server stand-in. The window is tall enough for every form row to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp", shadows = NativeRegistrationActivityTest.ShadowGraphRequest.class,
        instrumentedPackages = "com.facebook")
public class NativeRegistrationActivityTest {

    /**
     * The card number used for every sign-up, link and PIN reset here; stored codes are compared
     * with it.
     */
    private static final String CARD = "6337000000000001";

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer();
        // Port 0 lets the system pick a free port. baseUrl reports the real one, and it is set
        // before any activity starts so the client talks to this server.
        mServer.start(0);
        StyleHelper.getInstance().setApiBaseUrl(mServer.baseUrl());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void registerRefusesBadFieldsAndServerErrorsThenSignsInAndOffersCardSelection() throws Exception {
        // This account exists on the server but is not signed in, so the second submit below meets
        // the duplicate e-mail error.
        register("ann@example.com", false);
        NativeRegistrationActivity lActivity = launch(new Bundle());
        // Declining the card prompt hides the loyalty card field.
        answer(StyleHelper.getInstance().getLoginLoyaltyCardPromptTitle(), "No");
        assertFalse(field(lActivity, "Loyalty card number").isShown());

        // First name is left empty and the e-mail is incomplete, so local validation flags those
        // two fields only; Last name is valid and shows no error.
        type(lActivity, "Last name", "Smith");
        type(lActivity, "E-mail", "ann@");
        type(lActivity, "Password", "secret1");
        submit(lActivity, StyleHelper.getInstance().getLoginCreateAccountButtonTitle());
        assertEquals("Please enter your first name.", error(lActivity, "First name"));
        assertEquals("Please enter a valid e-mail address.", error(lActivity, "E-mail"));
        assertNull(error(lActivity, "Last name"));

        // The server's field error is shown on its field.
        type(lActivity, "First name", "Ann");
        type(lActivity, "E-mail", "ann@example.com");
        submit(lActivity, StyleHelper.getInstance().getLoginCreateAccountButtonTitle());
        answer("This e-mail address is already registered.", "Continue");
        assertEquals("This e-mail address is already registered.", error(lActivity, "E-mail"));
        assertNull(error(lActivity, "First name"));
        assertFalse(Accessor.getCurrent().isSignedIn());

        type(lActivity, "E-mail", "ann.smith@example.com");
        // Events are cleared so the check below sees only what this submit logs.
        FirebaseAnalytics.getInstance(lActivity).clearLoggedEvents();
        submit(lActivity, StyleHelper.getInstance().getLoginCreateAccountButtonTitle());
        waitFor("sign-in", () -> Accessor.getCurrent().isSignedIn());
        assertEquals("Ann", Accessor.getCurrent().getPreferences().getUserProfile().getString("first_name"));
        assertTrue(loggedEvent("sign_up_with_autofill_disenabled"));

        // No card: the card selection comes up, and its answer ends the sign-up.
        waitFor("card selection", () -> shadowOf(lActivity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult lSelection = shadowOf(lActivity).getNextStartedActivityForResult();
        assertEquals(LoyaltyCardSelectionActivity.class.getName(), lSelection.intent.getComponent().getClassName());
        assertEquals(NativeRegistrationActivity.REQUEST_SELECT_LOYALTY, lSelection.requestCode);
        // Even a cancelled card selection finishes the form, with RESULT_OK for its caller.
        shadowOf(lActivity).receiveResult(lSelection.intent, Activity.RESULT_CANCELED, null);
        assertTrue(lActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lActivity).getResultCode());
    }

    @Test
    public void registerWithCardAndOffersSignsInAndOpensTheVenueWithItsMenu() throws Exception {
        NativeRegistrationActivity lActivity = launch(new Bundle());
        // Saying yes keeps the card field. The number is typed with spaces but stored as CARD
        // without them.
        answer(StyleHelper.getInstance().getLoginLoyaltyCardPromptTitle(), "Yes");
        fillRegistration(lActivity, "ann@example.com");
        type(lActivity, "Loyalty card number", "6337 0000 0000 0001");
        checkbox(lActivity, "Send me offers by e-mail").setChecked(true);
        submit(lActivity, StyleHelper.getInstance().getLoginCreateAccountButtonTitle());

        answer("Thank you for signing up.", "Continue");
        assertEquals(CARD, Accessor.getCurrent().getPreferences().getLoyaltyCode());
        // get returns the stored object, compared with boxed true.
        assertEquals(true, Accessor.getCurrent().getPreferences().getUserProfile().get("marketing_opt_in"));
        Intent lNext = shadowOf(lActivity).getNextStartedActivity();
        assertEquals(VenueActivity.class.getName(), lNext.getComponent().getClassName());
        // The venue screen is opened with its rear menu set to open on load.
        assertTrue(lNext.getBooleanExtra("INTENTKEY_OPEN_REAR_MENU_ON_LOAD", false));
    }

    @Test
    public void updateIsPrefilledAndAPasswordChangeAsksFirst() throws Exception {
        // This time the account is signed in, so the update form can fill itself from the profile.
        register("ann@example.com", true);
        Bundle lExtras = new Bundle();
        lExtras.putBoolean(NativeRegistrationActivity.KEY_EXTRAS_IS_UPDATE_DETAILS, true);
        NativeRegistrationActivity lActivity = launch(lExtras);
        // The form is built asynchronously, so its rows appear only after a wait.
        waitFor("pre-filled form", () -> row(lActivity, "First name") != null);
        assertEquals("Ann", field(lActivity, "First name").getText().toString());
        assertEquals("ann@example.com", field(lActivity, "E-mail").getText().toString());
        // The e-mail row is shown but cannot be edited when updating.
        assertFalse(field(lActivity, "E-mail").isEnabled());

        type(lActivity, "First name", "Anna");
        type(lActivity, "Current password", "wrong");
        type(lActivity, "New password", "secret2");
        submit(lActivity, StyleHelper.getInstance().getLoginUpdateAccountButtonTitle());
        // The password change asks for confirmation first. The wrong current password then fails
        // on the server, the error lands on its field and the profile keeps its name.
        answer("Are you sure you wish to change your password?", "Update");
        answer("Failed to update details", "Continue");
        assertEquals("The current password is wrong.", error(lActivity, "Current password"));
        assertEquals("Ann", Accessor.getCurrent().getPreferences().getUserProfile().getString("first_name"));

        type(lActivity, "Current password", "secret1");
        submit(lActivity, StyleHelper.getInstance().getLoginUpdateAccountButtonTitle());
        // Nothing is sent before the confirmation, so the profile still holds the old name until
        // Update is pressed.
        assertEquals("Ann", Accessor.getCurrent().getPreferences().getUserProfile().getString("first_name"));
        answer("Are you sure you wish to change your password?", "Update");
        answer("Your profile has been updated successfully.", "Continue");
        assertEquals("Anna", Accessor.getCurrent().getPreferences().getUserProfile().getString("first_name"));
    }

    @Test
    public void linkingACardNeedsTheRightPinAndStoresTheCard() throws Exception {
        register("ann@example.com", true);
        // launchLink returns only once the PIN row exists.
        NativeRegistrationActivity lActivity = launchLink();
        type(lActivity, "Loyalty card number", CARD);
        type(lActivity, "PIN", "9999");
        submit(lActivity, StyleHelper.getInstance().getLoyaltyRewardsLinkAccountButton());
        answer("The PIN is wrong.", "OK");
        // A wrong PIN stores no card; the loyalty code stays the empty string.
        assertEquals("", Accessor.getCurrent().getPreferences().getLoyaltyCode());

        type(lActivity, "PIN", "1234");
        submit(lActivity, StyleHelper.getInstance().getLoyaltyRewardsLinkAccountButton());
        answer("Your card was successfully verified", "Ok");
        assertEquals(CARD, Accessor.getCurrent().getPreferences().getLoyaltyCode());
        assertTrue(lActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lActivity).getResultCode());
    }

    @Test
    public void resetPinShowsTheServersMessage() throws Exception {
        register("ann@example.com", true);
        // The first reset runs online, with the configuration as the server sends it.
        resetPin(launchLink());

        // Offline, from a stored form that asks for the PIN before the card: the card is still sent.
        ApiHistory lStored = Accessor.getCurrent().getDaoSession().getApiHistoryDao().queryBuilder()
                .where(ApiHistoryDao.Properties.Endpoint.eq("getSignUpConfig")).unique();
        JSONObject lConfig = new JSONObject(lStored.getResponse());
        JSONArray lLink = lConfig.getJSONArray("linkLoyaltyAccount");
        // The first two entries of the stored linkLoyaltyAccount array swap places, so the PIN row
        // comes before the card row.
        lStored.setResponse(lConfig.put("linkLoyaltyAccount", new JSONArray().put(lLink.get(1)).put(lLink.get(0))).toString());
        Accessor.getCurrent().getDaoSession().getApiHistoryDao().update(lStored);
        // The next getSignUpConfig call fails, so the form launchLink opens is the edited one.
        // resetPin must still get the success message naming the card.
        mServer.failNext("getSignUpConfig", -1, "Offline", "No connection.");
        resetPin(launchLink());
    }

    @Test
    public void facebookUnknownUserPrefillsTheFormAndKnownUserSignsIn() throws Exception {
        // The token's user id matches sMe's id, and it expires an hour ahead (3600000 ms), so it
        // is still current.
        AccessToken lToken = new AccessToken("fb-token", "000000000000000", "fb-42", Collections.<String>emptyList(),
                null, null, null, new Date(System.currentTimeMillis() + 3600000L), null, null);
        // Static, so it is set before launch for the shadow to read.
        ShadowGraphRequest.sMe = new JSONObject().put("id", "fb-42").put("email", "fay@example.com")
                .put("first_name", "Fay").put("last_name", "Field");

        NativeRegistrationActivity lActivity = launch(new Bundle());
        answer(StyleHelper.getInstance().getLoginLoyaltyCardPromptTitle(), "No");
        // The button hands off to Facebook's login screen, whose success comes back to onSuccess.
        click(lActivity.getWindow().getDecorView(), NativeRegistrationActivity.USE_MY_FACEBOOK_DETAILS);
        // The button only starts FacebookActivity. The test then makes the token current and calls
        // onSuccess itself.
        assertEquals(FacebookActivity.class.getName(), shadowOf(lActivity).getNextStartedActivity().getComponent().getClassName());
        AccessToken.setCurrentAccessToken(lToken);
        lActivity.onSuccess(new LoginResult(lToken, Collections.<String>emptySet(), Collections.<String>emptySet()));
        waitFor("pre-filled form", () -> row(lActivity, "E-mail") != null
                && "fay@example.com".equals(field(lActivity, "E-mail").getText().toString()));
        assertEquals("Fay", field(lActivity, "First name").getText().toString());
        assertEquals("Field", field(lActivity, "Last name").getText().toString());
        // Once the form is filled from Facebook, no LoginButton remains anywhere in the view tree.
        assertTrue(find(lActivity.getWindow().getDecorView(), LoginButton.class).isEmpty());
        type(lActivity, "Password", "secret1");
        submit(lActivity, StyleHelper.getInstance().getLoginCreateAccountButtonTitle());
        waitFor("sign-in", () -> Accessor.getCurrent().isSignedIn());
        // A new account without a card leads to the card selection screen, as in the first test.
        assertEquals(LoyaltyCardSelectionActivity.class.getName(), shadowOf(lActivity).getNextStartedActivity().getComponent().getClassName());

        // The same Facebook user, from the loyalty card screen's "view account": signed in, the
        // screen only closes.
        Accessor.getCurrent().getPreferences().setXAuthToken(null);
        Bundle lExtras = new Bundle();
        lExtras.putBoolean(NativeRegistrationActivity.KEY_EXTRAS_FINIS_AFTER_SIGNIN, true);
        NativeRegistrationActivity lAgain = launch(lExtras);
        lAgain.onSuccess(new LoginResult(lToken, Collections.<String>emptySet(), Collections.<String>emptySet()));
        waitFor("sign-in", () -> Accessor.getCurrent().isSignedIn() && lAgain.isFinishing());
        // With KEY_EXTRAS_FINIS_AFTER_SIGNIN set, a known user is signed in and the screen
        // finishes without starting anything.
        assertNull(shadowOf(lAgain).getNextStartedActivity());
    }

    @Test
    public void signedInReturnsToTheCallingScreenWithItsExtras() {
        // The sign-up opened when native login is off names the basket as the screen to return to;
        // its sign-in lets a guest go back to it.
        Bundle lExtras = new Bundle();
        lExtras.putBoolean("INTENTKEY_OPENBASKET", true);
        lExtras.putString("INTENTKEY_TOOLBAR_COLOR", "#000000");
        // SignupActivity starts NativeSignInActivity at once, and that intent is reused for both
        // sign-in screens below.
        SignupActivity lSignup = Robolectric.buildActivity(SignupActivity.class, new Intent().putExtras(lExtras)).setup().get();
        Intent lForm = shadowOf(lSignup).getNextStartedActivity();
        assertEquals(NativeSignInActivity.class.getName(), lForm.getComponent().getClassName());

        NativeSignInActivity lActivity = Robolectric.buildActivity(NativeSignInActivity.class, lForm).setup().get();
        click(lActivity.getWindow().getDecorView(), "Continue as Guest");
        Intent lBack = shadowOf(lActivity).getNextStartedActivity();
        assertEquals(BasketActivity.class.getName(), lBack.getComponent().getClassName());
        // The way back to the basket clears the top of the stack and carries the back-from-login,
        // guest and open-basket flags, but not the toolbar colour. The first broadcast sent is the
        // venue refresh.
        assertTrue((lBack.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(lBack.getBooleanExtra(NativeRegistrationActivity.KEY_EXTRAS_BACK_FROM_LOGIN, false));
        assertTrue(lBack.getBooleanExtra("INTENTKEY_BASKET_CHECKOUT_AS_GUEST", false));
        assertTrue(lBack.getBooleanExtra("INTENTKEY_OPENBASKET", false));
        assertFalse(lBack.hasExtra("INTENTKEY_TOOLBAR_COLOR"));
        assertEquals("android.intent.action.REFRESH_VENUE",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(lActivity).getResultCode());
        assertTrue(lActivity.isFinishing());

        // Create Account hands the same extras to the form, which answers the sign-in's caller.
        NativeSignInActivity lAgain = Robolectric.buildActivity(NativeSignInActivity.class, lForm).setup().get();
        click(lAgain.getWindow().getDecorView(), "Create Account");
        Intent lCreate = shadowOf(lAgain).getNextStartedActivity();
        assertEquals(NativeRegistrationActivity.class.getName(), lCreate.getComponent().getClassName());
        // The form is told which screen to return to.
        assertEquals(BasketActivity.class.getName(), lCreate.getStringExtra(NativeRegistrationActivity.KEY_EXTRAS_RETURN_SCREEN));
        assertTrue((lCreate.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The Graph "me" request answers the profile given here instead of reaching Facebook.
     */
    @Implements(GraphRequest.class)
    public static class ShadowGraphRequest {
        /**
         * Static because Robolectric creates a shadow for each GraphRequest. It must be set before
         * any Graph request runs.
         */
        static JSONObject sMe;

        /**
         * The request being shadowed, so its callback can be reached.
         */
        @RealObject
        private GraphRequest mRequest;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            // The callback runs synchronously on the calling thread with both the raw JSON text
            // and the parsed object. Callers get null instead of a task.
            mRequest.getCallback().onCompleted(new GraphResponse(mRequest, null, sMe.toString(), sMe));
            return null;
        }
    }

    private NativeRegistrationActivity launch(Bundle pExtras) {
        // An explicit intent to the activity with the given extras. setup runs create, start and
        // resume before the activity is returned.
        return Robolectric.buildActivity(NativeRegistrationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NativeRegistrationActivity.class).putExtras(pExtras)).setup().get();
    }

    private NativeRegistrationActivity launchLink() throws Exception {
        Bundle lExtras = new Bundle();
        lExtras.putBoolean(NativeRegistrationActivity.KEY_EXTRAS_IS_LINK_LOYALTY, true);
        NativeRegistrationActivity lActivity = launch(lExtras);
        waitFor("link form", () -> row(lActivity, "PIN") != null);
        return lActivity;
    }

    /**
     * Opens the reset dialog and grabs it as the latest dialog. After an idle it fills the card in
     * the dialog's own row, presses resend, answers the success message and checks that the dialog
     * has closed.
     */
    private static void resetPin(NativeRegistrationActivity pActivity) throws Exception {
        click(pActivity.getWindow().getDecorView(), StyleHelper.getInstance().getResetPinText());
        Dialog lResetDialog = ShadowDialog.getLatestDialog();
        idle();
        View lDialogView = lResetDialog.getWindow().getDecorView();
        ((EditText) row(lDialogView, "Loyalty card number").findViewById(R.id.et_value)).setText(CARD);
        click(lDialogView, StyleHelper.getInstance().getResendPinButtonText());
        answer("Your PIN has been sent to the e-mail address registered for the card ending 0001.", "Ok");
        assertFalse(lResetDialog.isShowing());
    }

    private void fillRegistration(Activity pActivity, String pEmail) {
        type(pActivity, "First name", "Ann");
        type(pActivity, "Last name", "Smith");
        type(pActivity, "E-mail", pEmail);
        type(pActivity, "Password", "secret1");
    }

    private static void submit(Activity pActivity, String pTitle) {
        click(pActivity.getWindow().getDecorView(), pTitle);
    }

    private static View row(Activity pActivity, String pLabel) {
        return row(pActivity.getWindow().getDecorView(), pLabel);
    }

    /**
     * The field row whose label reads pLabel.
     */
    private static View row(View pRoot, String pLabel) {
        // The label must equal pLabel exactly, case included, unlike click. Its parent is the row,
        // and null is returned when no label matches.
        for (TextView lView : find(pRoot, TextView.class)) {
            if (lView.getId() == R.id.tv_label && pLabel.equals(lView.getText().toString())) {
                return (View) lView.getParent();
            }
        }
        return null;
    }

    private static EditText field(Activity pActivity, String pLabel) {
        View lRow = row(pActivity, pLabel);
        // Fails with the label's name rather than a NullPointerException on a missing row.
        assertNotNull("no field " + pLabel, lRow);
        return lRow.findViewById(R.id.et_value);
    }

    private static CheckBox checkbox(Activity pActivity, String pLabel) {
        for (CheckBox lBox : find(pActivity.getWindow().getDecorView(), CheckBox.class)) {
            if (pLabel.equals(lBox.getText().toString())) {
                return lBox;
            }
        }
        throw new AssertionError("no check box " + pLabel);
    }

    private static void type(Activity pActivity, String pLabel, String pText) {
        field(pActivity, pLabel).setText(pText);
    }

    /**
     * The error text shown under the field, or null.
     */
    private static String error(Activity pActivity, String pLabel) {
        TextView lError = row(pActivity, pLabel).findViewById(R.id.tv_error);
        // An error view that is GONE or INVISIBLE gives null, so stale error text is never
        // reported.
        return lError.getVisibility() == View.VISIBLE ? lError.getText().toString() : null;
    }

    private static boolean loggedEvent(String pName) {
        // A linear scan of the events logged since the last clear; any event with the name counts.
        for (FirebaseAnalytics.Event lEvent : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents()) {
            if (lEvent.name.equals(pName)) {
                return true;
            }
        }
        return false;
    }
}
