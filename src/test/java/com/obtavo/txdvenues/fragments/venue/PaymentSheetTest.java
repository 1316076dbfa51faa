/*
 * Robolectric tests drive checkout from a basket to the payment and tipping bottom sheets, against
 * a StubServer started for each test. setUp turns location on, grants the permission and renews
 * the location lapse, so the basket shows no location prompt. Helpers write items and
 * server-checked vouchers straight into the basket store, open BasketActivity and wait until the
 * server's pricing response is in. They then press Place Order and wait for the payment sheet's
 * dialog. Sign-in and basket contents must be in place before openBasket, because the basket is
 * priced as soon as the screen opens. lastOrder then asks the server how the newest order was
 * paid.
 */
package com.obtavo.txdvenues.fragments.venue;

import static com.obtavo.txdvenues.TestSupport.await;
import static com.obtavo.txdvenues.TestSupport.call;
import static com.obtavo.txdvenues.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alnomex.basketscreen.mvp.presenter.BasketPresenterImpl;
import com.alnomex.tip.TipBox;
import com.braintreepayments.cardform.view.CardForm;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvonor.activity.signup.AccountTestSupport;
import com.ixvonor.activity.signup.NativeSignInActivity;
import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.callback.GetCardsCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.GetCardsResponse;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.DaoAppSetting;
import com.ixvonor.data.DaoLapse;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.DaoVaultedCard;
import com.ixvonor.data.DaoVoucher;
import com.ixvonor.views.IOrderCardDetailsActivity;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BasketActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.TXDApplication;
import com.obtavo.txdvenues.TestSupport;
import com.obtavo.txdvenues.VenueActivity;
import com.obtavo.txdvenues.fragments.user.UserOrdersFragment;
import com.alnomex.util.CurrencyEditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/**
 * The payment sheet (jobs P1, P3, P4 up to the PayPal hand-off, P6), the card screen it
 * opens (P2) and the tipping sheet (P7), reached from a basket priced by the server stand-in started
 * in-process. The Braintree SDK tokenises cards and runs 3-D Secure against the stand-in's gateway endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentSheetTest {

    /**
     * Used both to sign in and to file the saved card on the server in openSheetWithSavedCard.
     */
    private static final String EMAIL = "ada@example.com";

    private StubServer server;
    private TXDApplication app;
    private Accessor accessor;
    /**
     * Set by openSheetWithSavedCard, so the P2 and P3 tests can reach the screen that owns the
     * sheet.
     */
    private BasketActivity basket;

    @Before
    public void setUp() throws Exception {
        app = (TXDApplication) RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(new StubServer());
        accessor = Accessor.getCurrent();
        // Location on and granted, and confirmed a moment ago, so the basket asks for neither.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DaoLapse.renew(accessor.getDaoSession(), DaoLapse.LOCATION_WARNING);
        TestSupport.resetFunnel();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---------------------------------------------------------------- helpers

    private BasketItem addItem(String pDisplayRecordUId, int pPortionTypeId, int pQuantity, long pCourseId) {
        // The id is left null for the store to fill in on insert, and the current basket's id ties
        // the item to it; p7 uses the returned item's id as the parent of its extras.
        final BasketItem lItem = new BasketItem(null, accessor.getCurrentBasket().getId(), null, pDisplayRecordUId, null, pPortionTypeId,
                pQuantity, pCourseId, 1, null, null, null, false, new Date());
        accessor.getDaoSession().getBasketItemDao().insert(lItem);
        return lItem;
    }

    /** Adds a voucher as the voucher screen does: checked by the server, then kept on the basket. */
    private void addVoucher(String pCode) throws Exception {
        // call turns the callback-style checkVoucher into a returned value, which is stored, and
        // the cached current basket is then reset so later reads include the voucher.
        accessor.getDaoSession().getDaoVoucherDao().insert(call((ApiCallback<DaoVoucher> cb) ->
                app.getIOrderClient().checkVoucher(accessor.getCurrentVenueId(), accessor.getCurrentBasket(), pCode, cb)));
        accessor.resetCurrentBasket();
    }

    /** A lemonade (2.50) paid off by the gift card GIFT25: nothing left to pay. */
    private void fillZeroTotalBasket() throws Exception {
        addItem("106/6", 1, 1, 13L);
        addVoucher("GIFT25");
    }

    /** Opens the basket screen, which prices the basket with the server at once. */
    private BasketActivity openBasket(Intent pIntent) throws Exception {
        final ActivityController<BasketActivity> lController = Robolectric.buildActivity(BasketActivity.class, pIntent).setup();
        // Waits for both the pricing response id and the progress dialog to close, so later clicks
        // reach a screen that is no longer busy.
        await(() -> accessor.getCurrentBasket().basketResponseId != null && !isProgressShowing());
        return lController.get();
    }

    /** Proceeds to payment from the priced basket and waits for the payment sheet. */
    private BottomSheetPaymentFragment openSheet(final BasketActivity pBasket) throws Exception {
        pBasket.findViewById(R.id.btnOrderResponsePlaceOrder).performClick();
        return shownSheet(pBasket);
    }

    private static BottomSheetPaymentFragment shownSheet(final BasketActivity pBasket) throws Exception {
        // The sheet may be added before its dialog exists or shows, so each step is checked in
        // turn; the && stops at the first null.
        await(() -> sheet(pBasket) != null && sheet(pBasket).getDialog() != null && sheet(pBasket).getDialog().isShowing());
        return sheet(pBasket);
    }

    private static BottomSheetPaymentFragment sheet(BasketActivity pBasket) {
        // Looked up by the presenter's tag; the result is null until the sheet has been added.
        return (BottomSheetPaymentFragment) pBasket.getSupportFragmentManager().findFragmentByTag(BasketPresenterImpl.TAG_FRAGMENT_BOTTOM_SHEET_PAYMENT);
    }

    private static boolean isProgressShowing() {
        final Dialog lDialog = ShadowDialog.getLatestDialog();
        // A dismissed progress dialog can still be the latest dialog, so it only counts while it
        // is showing.
        return lDialog instanceof android.app.ProgressDialog && lDialog.isShowing();
    }

    /** The alert on top, if it shows, as "title: message". */
    private static String alert() {
        final Dialog lDialog = ShadowDialog.getLatestDialog();
        // The await loops read null as "no alert yet", and that covers both a different kind of
        // dialog and a dismissed one.
        if (!(lDialog instanceof AlertDialog) || !lDialog.isShowing()) {
            return null;
        }
        return ((TextView) lDialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + ": "
                + ((TextView) lDialog.findViewById(android.R.id.message)).getText();
    }

    private static void click(int pButton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(pButton).performClick();
        // Idling lets the work that the button click posts run before the caller makes its checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest order the server recorded for the signed-in account. */
    private JSONObject lastOrder() throws Exception {
        return call((ApiCallback<JSONObject> cb) -> app.getIOrderClient().getUserOrders(cb)).getJSONArray("orders").getJSONObject(0);
    }

    /**
     * The thank-you shows the order number and reference, and funnel step 9 is logged; OK opens my
     * orders, asking for a rating, which logs step 10.
     */
    private void assertThankYouThenMyOrders(Activity pActivity) throws Exception {
        final JSONObject lOrder = lastOrder();
        final String lAlert = alert();
        // The alert text is used as the message, so a failure shows what was actually on screen.
        assertTrue(lAlert, lAlert.startsWith("Thank You: Thank you for your order."));
        assertTrue(lAlert, lAlert.contains("Order number: " + lOrder.getLong("accountNumber")));
        assertTrue(lAlert, lAlert.contains("Reference: " + lOrder.getString("moaOrderIdentifier")));
        // The basket is already empty by the time the thank-you shows.
        assertTrue(accessor.getCurrentBasket().getItems().isEmpty());

        click(DialogInterface.BUTTON_POSITIVE);
        final Intent lNext = shadowOf(pActivity).getNextStartedActivity();
        assertEquals(VenueActivity.class.getName(), lNext.getComponent().getClassName());
        assertEquals("myOrders", lNext.getStringExtra("fragment"));
        assertTrue(lNext.getBooleanExtra(UserOrdersFragment.OPEN_RATING_INTENT, false));
        assertTrue(pActivity.isFinishing());
        assertTrue(TestSupport.events().contains("step_9_successful_payment"));
        // Step 10 is logged only when the venue screen is built from the intent that the
        // thank-you's OK started.
        Robolectric.buildActivity(VenueActivity.class, lNext).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.events().contains("step_10_my_orders"));
    }

    // ---------------------------------------------------------------- P1 and P6

    @Test
    public void p1ZeroTotalOrderOfASignedInUserIsPlacedAndThanked() throws Exception {
        signIn(EMAIL, null, false);
        fillZeroTotalBasket();
        final BasketActivity lBasket = openBasket(new Intent());
        final Dialog lSheet = openSheet(lBasket).getDialog();

        // A signed-in user is not asked for an e-mail.
        assertEquals(View.GONE, lSheet.findViewById(R.id.guest_checkout_email_input_field).getVisibility());
        // This button places the order directly, with no card step.
        lSheet.findViewById(R.id.btn_0_payment_place_order).performClick();
        await(() -> alert() != null);

        assertEquals("", lastOrder().getString("paidBy"));
        assertThankYouThenMyOrders(lBasket);
    }

    @Test
    public void p1GuestMustGiveAValidEmailForAZeroTotalOrder() throws Exception {
        fillZeroTotalBasket();
        // Signed out, the basket's sign-in gate offers guest checkout, which comes back to the
        // basket (a new screen: CLEAR_TOP) and on to the payment sheet.
        final ActivityController<BasketActivity> lGate = Robolectric.buildActivity(BasketActivity.class).setup();
        await(() -> accessor.getCurrentBasket().basketResponseId != null && !isProgressShowing());
        lGate.get().findViewById(R.id.btnOrderResponsePlaceOrder).performClick();
        // The basket's sign-in gate starts the sign-in screen for a result, and that screen is
        // built from the same intent.
        final NativeSignInActivity lSignIn = Robolectric.buildActivity(NativeSignInActivity.class,
                shadowOf(lGate.get()).getNextStartedActivityForResult().intent).setup().get();
        // The gate screen is shut down, so the basket opened next is the only one in play.
        lGate.pause().stop().destroy();
        AccountTestSupport.click(lSignIn.getWindow().getDecorView(), "Continue as Guest");
        // The sign-in screen's next intent opens a new basket, which moves on to the sheet by
        // itself; so shownSheet is used and nothing clicks Place Order.
        final BasketActivity lBasket = openBasket(shadowOf(lSignIn).getNextStartedActivity());
        final Dialog lSheet = shownSheet(lBasket).getDialog();
        final TextInputLayout lEmailLayout = lSheet.findViewById(R.id.guest_checkout_email_input_field);
        final EditText lEmail = lSheet.findViewById(R.id.guest_checkout_email_editText);
        final View lPlaceOrder = lSheet.findViewById(R.id.btn_0_payment_place_order);

        // An empty field and an address with no dot after the @ are both refused with the same
        // field error.
        lPlaceOrder.performClick();
        assertEquals("Invalid email address", String.valueOf(lEmailLayout.getError()));
        lEmail.setText("grace@example");
        lPlaceOrder.performClick();
        assertEquals("Invalid email address", String.valueOf(lEmailLayout.getError()));
        // Idling and then finding no alert shows that the refused attempts placed no order.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alert());

        lEmail.setText("grace@example.com");
        lPlaceOrder.performClick();
        await(() -> alert() != null);
        assertTrue(alert(), alert().startsWith("Thank You: "));
        // A guest's accepted address is kept in the preferences.
        assertEquals("grace@example.com", accessor.getPreferences().getEmailAddress());
        assertTrue(accessor.getCurrentBasket().getItems().isEmpty());
    }

    @Test
    public void p6DeclinedPaymentOffersToEditTheBasket() throws Exception {
        signIn(EMAIL, null, false);
        fillZeroTotalBasket();
        final BasketActivity lBasket = openBasket(new Intent());
        final BottomSheetPaymentFragment lSheet = openSheet(lBasket);
        // The next payment call fails with this code, title and message; the alert then shows the
        // message under the app's own "Payment Error" title, not the server's title.
        server.failNext("makeBrainTreePayment", -212, "Payment declined", "The card was declined by the bank.");

        lSheet.getDialog().findViewById(R.id.btn_0_payment_place_order).performClick();
        await(() -> alert() != null);

        assertEquals("Payment Error: The card was declined by the bank.", alert());
        // The sheet is closed by the time the alert shows.
        assertFalse(lSheet.isBottomSheetOpen());
        assertEquals("Edit Basket", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Edit Basket finishes the basket screen but leaves the items in place, as the next two
        // lines check.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(lBasket.isFinishing());
        assertFalse(accessor.getCurrentBasket().getItems().isEmpty());
    }

    // ---------------------------------------------------------------- P2 and P3

    /**
     * Two puddings (11.90) for a signed-in user with a saved MasterCard, on a device that takes
     * fingerprints; returns the sheet's card list: the card, then the add-card tile.
     */
    private RecyclerView openSheetWithSavedCard(boolean pFingerprintSetting) throws Exception {
        signIn(EMAIL, null, false);
        // The card saved for the account on the server becomes the first tile in the sheet's list.
        server.saveCard(EMAIL, "5555555555554444", 12, 2030);
        final DaoSession lSession = accessor.getDaoSession();
        final DaoAppSetting lSetting = lSession.getDaoAppSettingDao().load(DaoAppSetting.GLOBAL_SETTING_ID);
        lSetting.setFingerPrintSetting(pFingerprintSetting);
        lSession.getDaoAppSettingDao().update(lSetting);
        // Hardware is reported and one fingerprint is enrolled, so only the app setting decides
        // between the fingerprint path and the lock-screen path in the P3 tests.
        final ShadowFingerprintManager lFingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        lFingerprints.setIsHardwareDetected(true);
        lFingerprints.setDefaultFingerprints(1);
        addItem("104/4", 1, 2, 12L);

        basket = openBasket(new Intent());
        final RecyclerView lCards = openSheet(basket).getDialog().findViewById(R.id.rv_vaulted_payments);
        // Cards load in the background, so the test waits for both tiles: the saved card and the
        // add-card tile.
        await(() -> lCards.getAdapter() != null && lCards.getAdapter().getItemCount() == 2);
        return lCards;
    }

    /** The list's tile at the position, bound as the list binds it. */
    private static View tile(RecyclerView pList, int pPosition) {
        // A holder is created and bound for the position, so the test does not rely on the list
        // having laid out any child views.
        final RecyclerView.ViewHolder lHolder = pList.getAdapter().createViewHolder(pList, pList.getAdapter().getItemViewType(pPosition));
        pList.getAdapter().bindViewHolder(lHolder, pPosition);
        return lHolder.itemView;
    }

    @Test
    public void p2NewCardIsTokenisedVerifiedSavedAndPaidAndAWrongNumberIsRefused() throws Exception {
        final RecyclerView lCards = openSheetWithSavedCard(false);
        final BottomSheetPaymentFragment lSheet = sheet(basket);
        // Google Pay can't be had here, so its button stays hidden; PayPal is offered.
        assertEquals(View.GONE, lSheet.getDialog().findViewById(R.id.rl_google_payment).getVisibility());
        assertEquals(View.VISIBLE, lSheet.getDialog().findViewById(R.id.btn_paypal_payment).getVisibility());

        // Position 1 is the add-card tile; tapping it starts the card screen for a result and
        // removes the sheet.
        tile(lCards, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.IntentForResult lStarted = shadowOf(basket).getNextStartedActivityForResult();
        assertEquals(712, lStarted.requestCode);
        assertEquals(IOrderCardDetailsActivity.class.getName(), lStarted.intent.getComponent().getClassName());
        assertFalse(lSheet.isAdded());

        final IOrderCardDetailsActivity lCardScreen = Robolectric.buildActivity(IOrderCardDetailsActivity.class, lStarted.intent).setup().get();
        final CardForm lForm = lCardScreen.findViewById(R.id.card_form);
        // The gateway challenges the CVV and the postcode; the add-card tile offers to save the card.
        assertEquals(View.VISIBLE, lForm.getCvvEditText().getVisibility());
        assertEquals(View.VISIBLE, lForm.getPostalCodeEditText().getVisibility());
        // The save box starts ticked, which is why the new card shows among the saved cards below.
        assertTrue(lForm.isSaveCardCheckBoxChecked());
        lForm.getExpirationDateEditText().setText("12/30");
        lForm.getCvvEditText().setText("123");
        lForm.getPostalCodeEditText().setText("TN23 1AA");

        lForm.getCardEditText().setText("4111111111111112");
        // This number is refused by the form: the field shows an error and no progress dialog
        // appears.
        lCardScreen.findViewById(R.id.btn_card_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lForm.getCardEditText().isError());
        assertFalse(isProgressShowing());

        lForm.getCardEditText().setText("4111111111111111");
        lCardScreen.findViewById(R.id.btn_card_submit).performClick();
        // A valid number goes through tokenising, 3-D Secure and payment; the thank-you alert
        // marks the end.
        await(() -> alert() != null);

        // Paid with the nonce 3-D Secure gave back (the lookup spends the tokenised one).
        assertEquals("Visa ending 1111", lastOrder().getString("paidBy"));
        final List<String> lSaved = new ArrayList<>();
        // getCards takes a GetCardsCallback, so this anonymous one passes its result on to the
        // generic callback that call waits on.
        for (DaoVaultedCard lCard : call((ApiCallback<GetCardsResponse> cb) -> app.getIOrderClient()
                .getCards(accessor.getPreferences().getXAuthToken(), accessor.getCurrentVenueId(), new GetCardsCallback() {
                    @Override
                    public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, GetCardsResponse pResult) {
                        cb.onRequestResult(pClient, pResponse, pResult);
                    }
                })).getVaultedCards()) {
            lSaved.add(lCard.getCardType() + " " + lCard.getLastFourDigits());
        }
        // The new card is saved after the existing one, in that order.
        assertEquals(List.of("MasterCard 4444", "Visa 1111"), lSaved);
        // The card screen shows the thank-you and starts the next screen, so it is the activity
        // that is checked.
        assertThankYouThenMyOrders(lCardScreen);
    }

    @Test
    public void p3SavedCardWithFingerprintOffPaysAfterTheLockScreen() throws Exception {
        // With a secure lock screen and the fingerprint setting off, tapping a saved card starts
        // lock-screen confirmation for a result.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        tile(openSheetWithSavedCard(false), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Sending RESULT_OK back to the basket acts as a successful unlock, after which the
        // payment goes ahead.
        shadowOf(basket).receiveResult(shadowOf(basket).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        await(() -> alert() != null);

        assertEquals("MasterCard ending 4444", lastOrder().getString("paidBy"));
        assertTrue(alert(), alert().startsWith("Thank You: "));
    }

    @Test
    public void p3SavedCardWithFingerprintOnIsVerifiedAndPaid() throws Exception {
        tile(openSheetWithSavedCard(true), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE))).authenticationSucceeds();
        await(() -> alert() != null);

        assertTrue(alert(), alert().startsWith("Thank You: "));
        assertEquals("MasterCard ending 4444", lastOrder().getString("paidBy"));
    }

    // ---------------------------------------------------------------- P4

    @Test
    public void p4PayPalButtonHandsOffToPayPalCheckoutInTheBrowser() throws Exception {
        signIn(EMAIL, null, false);
        addItem("104/4", 1, 2, 12L);
        final BasketActivity lBasket = openBasket(new Intent());
        final View lPayPal = openSheet(lBasket).getDialog().findViewById(R.id.btn_paypal_payment);
        // A browser to hand off to: the SDK refuses the switch when nothing opens the page.
        final ComponentName lBrowser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        final IntentFilter lWeb = new IntentFilter(Intent.ACTION_VIEW);
        lWeb.addCategory(Intent.CATEGORY_DEFAULT);
        lWeb.addCategory(Intent.CATEGORY_BROWSABLE);
        // Matches http view intents with the default and browsable categories, the way a browser's
        // filter does.
        lWeb.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(lBrowser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(lBrowser, lWeb);
        // The PayPal button can turn visible after the sheet shows, so the test waits for that
        // before clicking.
        await(() -> lPayPal.getVisibility() == View.VISIBLE);

        lPayPal.performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // take it below.
        await(() -> shadowOf(lBasket).peekNextStartedActivity() != null);

        final Intent lHandOff = shadowOf(lBasket).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lHandOff.getAction());
        final String lUrl = lHandOff.getDataString();
        // The hand-off opens the server's checkout page with an EC token and the commit user
        // action.
        assertTrue(lUrl, lUrl.startsWith(server.baseUrl() + "paypal/checkout?token=EC-"));
        assertTrue(lUrl, lUrl.contains("useraction=commit"));
    }

    // ---------------------------------------------------------------- P7

    private BottomSheetTippingFragment openTipSheet(BasketActivity pBasket) throws Exception {
        pBasket.findViewById(R.id.rlAreaTipLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found by its tag once the looper has idled and the transaction is
        // committed.
        final BottomSheetTippingFragment lTipSheet = (BottomSheetTippingFragment) pBasket.getSupportFragmentManager().findFragmentByTag("tippingfragment");
        assertTrue(lTipSheet.getDialog().isShowing());
        return lTipSheet;
    }

    private static String text(Activity pActivity, int pId) {
        return ((TextView) pActivity.findViewById(pId)).getText().toString();
    }

    @Test
    public void p7PercentageCustomAndNoTipChangeTheTipAndTheBasketTotal() throws Exception {
        // Two half pints (2 x 2.80) and fish and chips with tartare sauce (13.00), less TAKE2 (2.00): 16.60.
        addItem("105/5", 1, 2, 13L);
        final BasketItem lFish = addItem("102/2", 1, 1, 11L);
        final DaoSession lSession = accessor.getDaoSession();
        // Both extras are linked to the fish through its id as parent, not through the basket id.
        lSession.getBasketItemDao().insert(new BasketItem(null, null, lFish.getId(), "301/11", null, null, 1, null, 0, null, 0, 201L, true, new Date()));
        lSession.getBasketItemDao().insert(new BasketItem(null, null, lFish.getId(), "303/13", null, null, 1, null, 0, null, 1, 202L, false, new Date()));
        addVoucher("TAKE2");
        final BasketActivity lBasket = openBasket(new Intent());
        assertEquals("£16.60", text(lBasket, R.id.txtSubTotal));

        Dialog lTips = openTipSheet(lBasket).getDialog();
        // Each percentage is rounded up to the penny: 15% of 16.60 is 2.49 exactly.
        assertEquals("£2.49", ((TextView) ((TipBox) lTips.findViewById(R.id.tipBox15)).getChildAt(1)).getText().toString());
        // 10% of 16.60 is 1.66, which shows as the sheet's tip total.
        lTips.findViewById(R.id.tipBox10).performClick();
        assertEquals("£1.66", ((TextView) lTips.findViewById(R.id.basket_total)).getText().toString());
        lTips.findViewById(R.id.btnAddTip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.66, accessor.getCurrentBasket().tip, 0.001);
        assertEquals("£1.66", text(lBasket, R.id.txtTipValue));
        // 16.60 plus the 1.66 tip gives 18.26.
        assertEquals("£18.26", text(lBasket, R.id.txtSubTotal));

        lTips = openTipSheet(lBasket).getDialog();
        lTips.findViewById(R.id.tipBoxEdit).performClick();
        final CurrencyEditText lCustom = lTips.findViewById(R.id.et_custom_tip);
        assertEquals(View.VISIBLE, lCustom.getVisibility());
        // The typed digits are read as pence, so 300 shows as £3.00 and the button label shows the
        // amended amount.
        lCustom.setText("300");
        assertEquals("£3.00", lCustom.getText().toString());
        assertEquals("Amend Tip (£3.00)", ((TextView) lTips.findViewById(R.id.btnAddTip)).getText().toString());
        lTips.findViewById(R.id.btnAddTip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("£3.00", text(lBasket, R.id.txtTipValue));
        // 16.60 plus 3.00 gives 19.60.
        assertEquals("£19.60", text(lBasket, R.id.txtSubTotal));

        // No tip sets the tip back to zero and the total back to 16.60.
        openTipSheet(lBasket).getDialog().findViewById(R.id.btnDontAddTip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, accessor.getCurrentBasket().tip, 0.001);
        assertEquals("£16.60", text(lBasket, R.id.txtSubTotal));
    }

    @Test
    public void p7TipOnADeviceWithACommaDecimalLocale() throws Exception {
        // Two half pints: 5.60.
        addItem("105/5", 1, 2, 13L);
        final BasketActivity lBasket = openBasket(new Intent());
        final Locale lDefault = Locale.getDefault();
        // The locale is switched only after the basket is priced, and it is restored in finally so
        // other tests keep the default; 10% of 5.60 must still show as £0.56 and be stored as
        // 0.56.
        Locale.setDefault(Locale.GERMANY);
        try {
            final Dialog lTips = openTipSheet(lBasket).getDialog();
            lTips.findViewById(R.id.tipBox10).performClick();
            lTips.findViewById(R.id.tipBoxEdit).performClick();
            // The first tap on the amount field loads the chosen tip into it.
            final CurrencyEditText lCustom = lTips.findViewById(R.id.et_custom_tip);
            // An ACTION_UP touch is enough to count as the first tap.
            lCustom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            assertEquals("£0.56", lCustom.getText().toString());
            lTips.findViewById(R.id.btnAddTip).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0.56, accessor.getCurrentBasket().tip, 0.001);
        } finally {
            Locale.setDefault(lDefault);
        }
    }

    @Test
    public void p7TipSheetShownWhileTheScreenIsRecreatedClosesAndOpensAgain() throws Exception {
        addItem("105/5", 1, 2, 13L);
        // The controller is kept so the same screen can be recreated below.
        final ActivityController<BasketActivity> lController = Robolectric.buildActivity(BasketActivity.class, new Intent()).setup();
        await(() -> accessor.getCurrentBasket().basketResponseId != null && !isProgressShowing());
        openTipSheet(lController.get());

        // The re-created sheet has lost the old screen's listener, so it closes; the tip row opens
        // a new one.
        lController.recreate();
        await(() -> !isProgressShowing());
        assertNull(lController.get().getSupportFragmentManager().findFragmentByTag("tippingfragment"));
        // The new screen's tip row opens a new, showing sheet.
        openTipSheet(lController.get());
    }
}
