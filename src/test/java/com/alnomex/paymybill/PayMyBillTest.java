/*
 * Drives the pay my bill flow through the real table selection, bill and payment screens under
 * Robolectric, with a TestSupport instance created before and stopped after each test. findBill
 * and the openBill overloads walk from a table number to a loaded bill screen, waiting with await
 * wherever the app answers asynchronously, and tip10 adds a tip through the tipping dialog. The
 * payment tests sign a user in, save a card on TestSupport's server and set fingerprint and
 * lock-screen state before tapping the saved card in the payment sheet, then confirm through
 * outstanding that the server's balance for the account is zero. The figures come from table 5's
 * bill: 9.90 + 12.50 + 13.95 + 15.60 = 51.95.
 */
package com.alnomex.paymybill;

import static com.obtavo.txdvenues.TestSupport.await;
import static com.obtavo.txdvenues.TestSupport.client;
import static com.obtavo.txdvenues.TestSupport.dialogMessage;
import static com.obtavo.txdvenues.TestSupport.laidOut;
import static com.obtavo.txdvenues.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnomex.basketscreen.mvp.presenter.BasketPresenterImpl;
import com.alnomex.paymybill.bilscreen.mvp.view.BillScreenActivity;
import com.alnomex.paymybill.tablescreen.mvp.presenter.SelectTablePresenterImpl;
import com.alnomex.paymybill.tablescreen.mvp.view.SelectTableActivity;
import com.ixvonor.activity.signup.NativeRegistrationActivity;
import com.ixvonor.activity.signup.NativeSignInActivity;
import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.data.Basket;
import com.ixvonor.data.DaoAppSetting;
import com.ixvonor.data.DaoSession;
import com.obtavo.APIError;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.TestSupport;
import com.obtavo.txdvenues.fragments.venue.BottomSheetPaymentFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Jobs M1-M3: the table selection, the bill of the table's open account, its tip and its
 * payment, through the real screens against the server stand-in (table 5: account 5001, 51.95
 * owed).
 */
@RunWith(RobolectricTestRunner.class)
public class PayMyBillTest {

    private static final String EMAIL = "ada@example.com";

    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /**
     * Types the table number and taps find; the lookup answers asynchronously, so callers wait for
     * its outcome.
     */
    private static void findBill(SelectTableActivity pActivity, String pTable) {
        ((EditText) pActivity.findViewById(R.id.et_tableNumber)).setText(pTable);
        pActivity.findViewById(R.id.btn_findBill).performClick();
    }

    /** Opens the bill of table 5 from the table selection and waits for it. */
    private static BillScreenActivity openBill() throws Exception {
        final SelectTableActivity lSelect = Robolectric.buildActivity(SelectTableActivity.class).setup().get();
        findBill(lSelect, "5");
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
        // once it exists.
        await("the bill screen", () -> shadowOf(lSelect).peekNextStartedActivity() != null);
        return openBill(shadowOf(lSelect).getNextStartedActivity());
    }

    private static BillScreenActivity openBill(Intent pIntent) throws Exception {
        final BillScreenActivity lBill = Robolectric.buildActivity(BillScreenActivity.class, pIntent).setup().get();
        // An empty balance text is taken to mean the bill has not loaded yet.
        await("the bill", () -> !text(lBill, R.id.txtBalance).isEmpty());
        return lBill;
    }

    /** The bill's rows as "name quantity [price]". */
    private static List<String> rows(BillScreenActivity pBill) {
        // laidOut makes the RecyclerView create its visible children before they are counted.
        RecyclerView lList = laidOut(pBill.findViewById(R.id.rv_basketItems));
        List<String> lRows = new ArrayList<>();
        for (int i = 0; i < lList.getChildCount(); i++) {
            String lRow = text(lList.getChildAt(i), R.id.txtBillName) + " " + text(lList.getChildAt(i), R.id.txtBillQuantity);
            // Course headers have no price view and give name and count, items add their price;
            // for example a header reads "Starters 2" and an item "Soup of the Day 2x £9.90".
            lRows.add(lList.getChildAt(i).findViewById(R.id.txtBillPrice) == null ? lRow : lRow + " " + text(lList.getChildAt(i), R.id.txtBillPrice));
        }
        return lRows;
    }

    /** Leaves a 10% tip through the tipping sheet. */
    private static void tip10(BillScreenActivity pBill) {
        pBill.findViewById(R.id.rlAreaTipLayout).performClick();
        // Idling lets the tipping dialog fragment commit and show before it is looked up by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog lTips = ((androidx.fragment.app.DialogFragment) pBill.getSupportFragmentManager().findFragmentByTag("tippingfragment")).getDialog();
        lTips.findViewById(R.id.tipBox10).performClick();
        // Add tip applies the chosen box, and the idle lets the bill redraw its totals.
        lTips.findViewById(R.id.btnAddTip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTableWithAnOpenAccountShowsItsBillByCourseAndAnUnknownTableIsRefused() throws Exception {
        ActivityController<SelectTableActivity> lController = Robolectric.buildActivity(SelectTableActivity.class).setup();
        final SelectTableActivity lSelect = lController.get();
        // Table 99 has no open account, so only a message dialog shows and no screen starts.
        findBill(lSelect, "99");
        await("the refusal", () -> dialogMessage().contains("Table 99"));
        assertEquals("Table 99 has no open bill.", dialogMessage());
        assertNull(shadowOf(lSelect).peekNextStartedActivity());

        findBill(lSelect, "5");
        await("the bill screen", () -> shadowOf(lSelect).peekNextStartedActivity() != null);
        Intent lIntent = shadowOf(lSelect).getNextStartedActivity();
        // The bill screen is given the account id and table number; zero is read when an extra is
        // absent.
        assertEquals(5001L, lIntent.getLongExtra(SelectTablePresenterImpl.OPEN_ACCOUNT_ID, 0));
        assertEquals(5, lIntent.getIntExtra(SelectTablePresenterImpl.TABEL_NUMBER, 0));
        // Finding a bill switches the app-wide ordering mode to pay my bill.
        assertEquals(Basket.EOrderingMode.PAY_MY_BILL, Accessor.getCurrent().getOrderingMode());

        BillScreenActivity lBill = openBill(lIntent);
        assertEquals("Table Number 5", lBill.getSupportActionBar().getTitle().toString());
        // Course headers count their items: Mains 2 is one Fish and Chips plus one Beef Burger,
        // and the four item prices add up to the 51.95 subtotal.
        assertEquals(Arrays.asList("Starters 2", "Soup of the Day 2x £9.90", "Mains 2", "Fish and Chips 1x £12.50",
                "Beef Burger 1x £13.95", "Drinks 3", "Pale Ale 3x £15.60"), rows(lBill));
        assertEquals("£51.95", text(lBill, R.id.txtSubTotal));
        assertEquals("£51.95", text(lBill, R.id.txtBalance));
        assertEquals("Proceed to Payment (£51.95)", text(lBill, R.id.btnOrderResponsePlaceOrder));
        // Orders go on in their own mode once pay my bill is left.
        lController.pause().stop().destroy();
        // It is the table selection screen's teardown, not the bill screen's, that brings back the
        // mode checked here.
        assertEquals(Basket.EOrderingMode.ORDER_AND_PAY, Accessor.getCurrent().getOrderingMode());
    }

    @Test
    public void aTipChangesTheTotalOnThePaymentButton() throws Exception {
        BillScreenActivity lBill = openBill();
        tip10(lBill);
        // 10% of 51.95 is 5.195, shown rounded as £5.20, and the balance becomes 51.95 + 5.20 =
        // 57.15.
        assertEquals("£5.20", text(lBill, R.id.txtTipAmount));
        assertEquals("£57.15", text(lBill, R.id.txtBalance));
        assertEquals("Proceed to Payment (£57.15)", text(lBill, R.id.btnOrderResponsePlaceOrder));
    }

    @Test
    public void withoutANetworkTheNoConnectionDialogShows() throws Exception {
        BillScreenActivity lBill = openBill();
        ConnectivityManager lConnectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tap must show the no-connection message and start nothing.
        shadowOf(lConnectivity).setActiveNetworkInfo(null);
        lBill.findViewById(R.id.btnOrderResponsePlaceOrder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(APIError.noInternetConnectionError().getMessage(), dialogMessage());
        assertNull(shadowOf(lBill).getNextStartedActivity());
    }

    @Test
    public void signedOutItGoesToSignInAndBackToTheBillThenPaysThroughTheSheet() throws Exception {
        BillScreenActivity lBill = openBill();
        tip10(lBill);
        lBill.findViewById(R.id.btnOrderResponsePlaceOrder).performClick();
        // Signed out, paying starts sign-in, carrying the bill screen's class name as the screen
        // to return to.
        Intent lSignIn = shadowOf(lBill).getNextStartedActivity();
        assertEquals(NativeSignInActivity.class.getName(), lSignIn.getComponent().getClassName());
        assertEquals(BillScreenActivity.class.getName(), lSignIn.getStringExtra(NativeRegistrationActivity.KEY_EXTRAS_RETURN_SCREEN));

        // Signed in (with a saved card and fingerprints on), the sign-in screen returns to its return screen.
        TestSupport.signIn(EMAIL, null, false);
        support.server.saveCard(EMAIL, "5555555555554444", 12, 2030);
        DaoSession lSession = Accessor.getCurrent().getDaoSession();
        // The global setting row is loaded, its fingerprint flag turned on and written back
        // through the DAO.
        DaoAppSetting lSetting = lSession.getDaoAppSettingDao().load(DaoAppSetting.GLOBAL_SETTING_ID);
        lSetting.setFingerPrintSetting(true);
        lSession.getDaoAppSettingDao().update(lSetting);
        ShadowFingerprintManager lFingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        // Detected hardware and one enrolled fingerprint let the app offer fingerprint
        // confirmation.
        lFingerprints.setIsHardwareDetected(true);
        lFingerprints.setDefaultFingerprints(1);
        NativeSignInActivity lSignInScreen = Robolectric.buildActivity(NativeSignInActivity.class, lSignIn).setup().get();
        // The return class is read back from the extra, so the hop back goes to whatever screen
        // the bill asked for.
        NativeRegistrationActivity.onSignedIn(lSignInScreen, Class.forName(lSignIn.getStringExtra(NativeRegistrationActivity.KEY_EXTRAS_RETURN_SCREEN)), false);
        shadowOf(Looper.getMainLooper()).idle();

        // The same bill, with the tip chosen before, opens the payment sheet by itself.
        final BillScreenActivity lBack = openBill(shadowOf(lSignInScreen).getNextStartedActivity());
        assertEquals("Table Number 5", lBack.getSupportActionBar().getTitle().toString());
        assertEquals("£5.20", text(lBack, R.id.txtTipAmount));
        assertEquals("Proceed to Payment (£57.15)", text(lBack, R.id.btnOrderResponsePlaceOrder));
        // The sheet is found by its fragment tag, and its dialog may not exist or show yet, so all
        // three conditions are checked.
        await("the payment sheet", () -> sheet(lBack) != null && sheet(lBack).getDialog() != null && sheet(lBack).getDialog().isShowing());

        RecyclerView lCards = sheet(lBack).getDialog().findViewById(R.id.rv_vaulted_payments);
        // Two entries are expected once the saved card has loaded; position 0 is the one tapped.
        await("the saved card", () -> lCards.getAdapter() != null && lCards.getAdapter().getItemCount() == 2);
        // A view holder is created and bound by hand, so position 0 can be clicked without laying
        // out the sheet's list.
        RecyclerView.ViewHolder lCard = lCards.getAdapter().createViewHolder(lCards, lCards.getAdapter().getItemViewType(0));
        lCards.getAdapter().bindViewHolder(lCard, 0);
        lCard.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the fingerprint setting on, the card tap waits for a fingerprint, and a successful
        // one lets the payment go ahead.
        lFingerprints.authenticationSucceeds();
        await("the thank-you", () -> dialogMessage().startsWith("Thank you for your payment."));
        assertTrue(dialogMessage().contains("Account number: 5001"));

        // Pulled to refresh, the bill reloads paid off: nothing is left to pay.
        assertTrue(lBack.findViewById(R.id.btnOrderResponsePlaceOrder).isEnabled());
        SwipeRefreshLayout lRefresh = lBack.findViewById(R.id.swiperefresh);
        // SwipeRefreshLayout keeps its refresh listener in a private field, so reflection is used
        // to fire it as a pull would.
        Field lListener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        lListener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) lListener.get(lRefresh)).onRefresh();
        // The payment button turns disabled once the reloaded bill has nothing left to pay.
        await("the paid bill", () -> !lBack.findViewById(R.id.btnOrderResponsePlaceOrder).isEnabled());
        // outstanding asks the server directly, so a zero shows the payment reached the account,
        // not just the screen.
        assertEquals(0.0, outstanding(5001), 0);
    }

    @Test
    public void signedInWithFingerprintsOffASavedCardPaysTheBillAfterTheLockScreen() throws Exception {
        TestSupport.signIn(EMAIL, null, false);
        support.server.saveCard(EMAIL, "5555555555554444", 12, 2030);
        ShadowFingerprintManager lFingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        lFingerprints.setIsHardwareDetected(true);
        lFingerprints.setDefaultFingerprints(1);
        // A secure device, with the fingerprint setting left off, sends the card tap to the device
        // lock screen.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        final BillScreenActivity lBill = openBill();
        lBill.findViewById(R.id.btnOrderResponsePlaceOrder).performClick();
        await("the payment sheet", () -> sheet(lBill) != null && sheet(lBill).getDialog() != null && sheet(lBill).getDialog().isShowing());

        RecyclerView lCards = sheet(lBill).getDialog().findViewById(R.id.rv_vaulted_payments);
        await("the saved card", () -> lCards.getAdapter() != null && lCards.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder lCard = lCards.getAdapter().createViewHolder(lCards, lCards.getAdapter().getItemViewType(0));
        lCards.getAdapter().bindViewHolder(lCard, 0);
        lCard.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The lock screen (fingerprints are off) is passed, then the saved card pays the account.
        Intent lLock = shadowOf(lBill).getNextStartedActivity();
        // The lock screen is requested through the platform's confirm-credential action, and
        // feeding back an OK result passes it.
        assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", lLock.getAction());
        shadowOf(lBill).receiveResult(lLock, Activity.RESULT_OK, null);
        await("the thank-you", () -> dialogMessage().startsWith("Thank you for your payment."));
        assertTrue(dialogMessage().contains("Account number: 5001"));
        assertEquals(0.0, outstanding(5001), 0);
    }

    /**
     * Returns null until the payment sheet fragment has been added under its tag.
     */
    private static BottomSheetPaymentFragment sheet(BillScreenActivity pBill) {
        return (BottomSheetPaymentFragment) pBill.getSupportFragmentManager().findFragmentByTag(BasketPresenterImpl.TAG_FRAGMENT_BOTTOM_SHEET_PAYMENT);
    }

    /** What the server says is still owed on the account. */
    private static double outstanding(long pAccountId) throws Exception {
        // The callback writes into a final list because an anonymous class can only capture
        // effectively final locals; await polls the list until the reply arrives.
        final List<JSONObject> lReply = new ArrayList<>();
        client().retrieveBill(Accessor.getCurrent().getCurrentVenueId(), pAccountId, new ApiCallback<JSONObject>() {
            @Override
            public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, JSONObject pResult) {
                lReply.add(pResult);
            }
        });
        await("the account", () -> !lReply.isEmpty());
        // Throws if the reply lacks the outstandingBalanceToPay field.
        return lReply.get(0).getDouble("outstandingBalanceToPay");
    }
}
