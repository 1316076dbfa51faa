/*
 * Drives BasketActivity and the screens it starts through Robolectric, against a StubServer that
 * setUp starts for each test and tearDown stops. The helpers seed the current basket either by
 * writing rows through the DAO session or by taking what the API client returns, and then call
 * resetCurrentBasket. open() then builds the screen and waits until no progress dialog is showing.
 * started, run and back act out the start-for-result round trip: pause the basket, build the
 * started screen from its intent, then restart the basket, deliver the result and resume. rows,
 * dialog, press and subtotal read and work the screen only through its views. State is shared
 * through the Accessor singleton and the controller field, which each open() replaces.
 */
package com.obtavo.txdvenues;

import static com.obtavo.txdvenues.TestSupport.CARD;
import static com.obtavo.txdvenues.TestSupport.await;
import static com.obtavo.txdvenues.TestSupport.call;
import static com.obtavo.txdvenues.TestSupport.client;
import static com.obtavo.txdvenues.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnomex.choices.PortionChoiceSelectionNewActivity;
import com.alnomex.reward.mvp.view.RewardsListActivity;
import com.ixvonor.activity.FragmentWrapperActivity;
import com.ixvonor.activity.signup.AccountTestSupport;
import com.ixvonor.activity.signup.NativeRegistrationActivity;
import com.ixvonor.activity.signup.NativeSignInActivity;
import com.ixvonor.activity.vouchering.VoucheringActivity;
import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.request.DebitRewardsRequest;
import com.ixvonor.api.request.GetRewardsRequest;
import com.ixvonor.api.response.DebitRewardsResponse;
import com.ixvonor.api.response.GetRewardslResponse;
import com.ixvonor.data.AztecProduct;
import com.ixvonor.data.Basket;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.DaoVoucher;
import com.ixvonor.data.RewardItem;
import com.ixvonor.fragment.venue.TimeslotsFragment;
import com.obtavo.model.Accessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/**
 * The basket screen (jobs B1-B7) through BasketActivity, its presenter and list, against
 * the server stand-in started in-process on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp", instrumentedPackages = "com.alnomex.basketSession")
public class BasketActivityTest {

    /**
     * Kept so that tearDown can stop it, even when a test fails.
     */
    private StubServer server;
    private Accessor accessor;
    private TXDApplication app;
    /**
     * The basket screen opened last; the result helpers pause, restart and resume this one.
     */
    private ActivityController<BasketActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = (TXDApplication) RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(new StubServer());
        accessor = Accessor.getCurrent();
        // Location on and granted, so the screen asks for neither.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---------------------------------------------------------------- helpers

    /** A fish and chips line (12.50) with the choices given as display record UIds (index 0: peas, 1: sauce). */
    private BasketItem addFish(String pPeas, String pSauce) {
        final DaoSession lSession = accessor.getDaoSession();
        // The parent line is inserted first, so that its generated id exists for the choice rows
        // below, which name it as their parent.
        final BasketItem lFish = new BasketItem(null, accessor.getCurrentBasket().getId(), null, "102/2", null, 1, 1, 11L, 2, null, null, null, false, new Date());
        lSession.getBasketItemDao().insert(lFish);
        // The peas choice sits at index 0 of group 201, the same index and group the menu gives
        // the default choice in s5; the boolean is true only for "301/11".
        lSession.getBasketItemDao().insert(new BasketItem(null, null, lFish.getId(), pPeas, null, null, 1, null, 0, null, 0, 201L, "301/11".equals(pPeas), new Date()));
        // With a null sauce only one choice row is written, as for the chips line in b2 and the
        // plain lines in b3 and b5.
        if (pSauce != null) {
            // The sauce goes at index 1 of group 202.
            lSession.getBasketItemDao().insert(new BasketItem(null, null, lFish.getId(), pSauce, null, null, 1, null, 0, null, 1, 202L, false, new Date()));
        }
        // Every seeding helper here calls this after writing rows straight through the DAO, before
        // the basket is read again.
        accessor.resetCurrentBasket();
        return lFish;
    }

    /** The voucher as the server checks it, stored in the basket. */
    private void addVoucher(String pCode) throws Exception {
        final Basket lBasket = accessor.getCurrentBasket();
        // The server checks the code against the current basket, and the voucher it returns is
        // stored under that basket; call hands the callback's result back as its return value.
        accessor.getDaoSession().getDaoVoucherDao().insert(call((ApiCallback<DaoVoucher> cb) -> client().checkVoucher(accessor.getCurrentVenueId(), lBasket, pCode, cb)));
        accessor.resetCurrentBasket();
    }

    /** The lemonade reward as the server lists it, with the card's balance. */
    private RewardItem lemonade() throws Exception {
        // Picks reward 7001 from the rewards the server lists for the venue; b3 reads its balance
        // before and after a refund.
        for (RewardItem lReward : call((ApiCallback<GetRewardslResponse> cb) -> client().execute(new GetRewardsRequest(accessor.getCurrentVenueId()), cb)).getRewards()) {
            if ("7001".equals(lReward.getRewardId())) {
                return lReward;
            }
        }
        // Fails the test, rather than returning null, when the server lists no such reward.
        throw new AssertionError("no lemonade");
    }

    /** One free lemonade (2.50) redeemed on the signed-in card and put in the basket. */
    private void addReward() throws Exception {
        final RewardItem lReward = lemonade();
        // Debits one unit of the lemonade from the signed-in card, so every test that calls this
        // signs in first.
        final DebitRewardsResponse lDebit = call((ApiCallback<DebitRewardsResponse> cb) -> client().execute(new DebitRewardsRequest(accessor.getCurrentVenueId(), lReward, null, 1), cb));
        final RewardItem lRedeemed = lDebit.getAddedReward();
        // The stored reward takes its quantity from the response's total and is tied to the
        // current basket's id; insertOrReplace overwrites a row with the same key.
        lRedeemed.setQuantity(lDebit.getTotalAmountQuantity());
        lRedeemed.setBasketId(accessor.getCurrentBasket().getId());
        accessor.getDaoSession().getRewardItemDao().insertOrReplace(lRedeemed);
        accessor.resetCurrentBasket();
    }

    /** Opens the basket screen; with live basket on it prices the basket at once. */
    private BasketActivity open() throws Exception {
        // b2 opens the screen several times, so the previous basket screen is torn down first and
        // only one is live.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(BasketActivity.class).setup();
        // setup() runs create, start and resume, which may start pricing; the wait lasts until no
        // progress dialog shows.
        await(() -> !isChecking());
        return controller.get();
    }

    private static boolean isChecking() {
        final Dialog lDialog = ShadowDialog.getLatestDialog();
        // True only while the latest dialog is a framework ProgressDialog that is still showing;
        // an alert on top, or no dialog at all, gives false.
        return lDialog instanceof android.app.ProgressDialog && lDialog.isShowing();
    }

    /** The activity the basket started for the request code. */
    private ShadowActivity.IntentForResult started(int pRequestCode) {
        // The request codes used here are 1 for choices, 3 for tables, 4 for vouchers, 5 for
        // collection times, 6 for rewards and 7 for sign-in.
        final ShadowActivity.IntentForResult lStarted = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertNotNull(lStarted);
        assertEquals(pRequestCode, lStarted.requestCode);
        return lStarted;
    }

    /** Runs the screen the basket started, as the system would, and returns to the basket with its result. */
    private <A extends Activity> A run(ShadowActivity.IntentForResult pStarted, Class<A> pClass) {
        // The basket is paused and stopped, as it would be when another screen covers it.
        controller.pause().stop();
        // Built from the intent the basket itself sent, so the new screen reads the extras the
        // basket put in.
        return Robolectric.buildActivity(pClass, pStarted.intent).setup().get();
    }

    private void back(ShadowActivity.IntentForResult pStarted, Activity pFinished) throws Exception {
        // Uses the result code and data the finished screen set.
        back(pStarted, shadowOf(pFinished).getResultCode(), shadowOf(pFinished).getResultIntent());
    }

    private void back(ShadowActivity.IntentForResult pStarted, int pResultCode, Intent pData) throws Exception {
        // Restart, then the result, then resume: the same order in which the system brings a
        // screen back with a result. The wait covers any pricing the result starts.
        controller.restart();
        shadowOf(controller.get()).receiveResult(pStarted.intent, pResultCode, pData);
        controller.resume();
        await(() -> !isChecking());
    }

    /** The list laid out on a tall screen, so that every row has a view. */
    private static RecyclerView list(Activity pActivity, int pId) {
        final RecyclerView lList = pActivity.findViewById(pId);
        // An exact 1080 by 20000 pixel layout makes the RecyclerView build a child for every row,
        // not only those a phone screen would show. Idling the looper then runs any layout work
        // that was posted.
        lList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lList.layout(0, 0, 1080, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        return lList;
    }

    /** Each row as "header|title|details|price", the header and price empty when not shown. */
    private static List<String> rows(BasketActivity pActivity) {
        final RecyclerView lList = list(pActivity, R.id.rv_basketItems);
        final List<String> lRows = new ArrayList<>();
        for (int i = 0; i < lList.getChildCount(); i++) {
            final View lRow = lList.getChildAt(i);
            // For example "MAINS (1)|1 x Fish and Chips|Regular, Mushy Peas, Curry Sauce.|£13.25".
            // The second line of a section has an empty header field, as in b4.
            lRows.add(text(lRow, R.id.txt_basket_item_course_title) + "|" + text(lRow, R.id.txt_basket_item_product_title)
                    + "|" + text(lRow, R.id.txt_basket_item_choice_details) + "|" + text(lRow, R.id.txt_basket_item_price));
        }
        return lRows;
    }

    /** The row at the position of the laid-out list. */
    private static View row(BasketActivity pActivity, int pPosition) {
        // Positions count every row, and section headers belong to the rows, so in b3 positions 2
        // and 3 are the voucher and the reward after two food lines.
        return list(pActivity, R.id.rv_basketItems).getChildAt(pPosition);
    }

    private static String text(View pParent, int pId) {
        final TextView lView = pParent.findViewById(pId);
        // Texts that are hidden or gone count as empty, so a row string holds only what the user
        // sees.
        return lView.getVisibility() == View.VISIBLE ? lView.getText().toString() : "";
    }

    /** The texts the dialog on top shows (title, message, buttons), joined with "|". */
    private static String dialog() {
        final Dialog lDialog = ShadowDialog.getLatestDialog();
        // Fails if there is no dialog or the latest one has already been dismissed.
        assertTrue(lDialog != null && lDialog.isShowing());
        final StringBuilder lTexts = new StringBuilder();
        collect(lDialog.getWindow().getDecorView(), lTexts);
        return lTexts.toString();
    }

    private static void collect(View pView, StringBuilder pTexts) {
        // Walks the views depth first, taking each shown, non-empty text, for example "Login
        // failed|The e-mail address or password is wrong.|OK".
        if (pView instanceof TextView && pView.isShown() && ((TextView) pView).getText().length() > 0) {
            pTexts.append(pTexts.length() > 0 ? "|" : "").append(((TextView) pView).getText());
        } else if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                collect(((ViewGroup) pView).getChildAt(i), pTexts);
            }
        }
    }

    /** Clicks the button of the dialog on top that shows the text. */
    private static void press(String pButton) throws Exception {
        final Dialog lDialog = ShadowDialog.getLatestDialog();
        // Tries positive, then negative, then neutral, and clicks the first shown button whose
        // text matches.
        for (int lWhich : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            // The latest dialog may be an AppCompat or a framework AlertDialog, and the two have
            // separate getButton methods.
            final TextView lButton = lDialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) lDialog).getButton(lWhich)
                    : ((android.app.AlertDialog) lDialog).getButton(lWhich);
            if (lButton != null && lButton.isShown() && pButton.contentEquals(lButton.getText())) {
                lButton.performClick();
                // A button may start pricing, so the wait lasts until its progress dialog closes.
                await(() -> !isChecking());
                return;
            }
        }
        // The message includes the dialog's texts, to show what was offered instead.
        throw new AssertionError("no button " + pButton + " in " + dialog());
    }

    private static String shown(Activity pActivity, int pId) {
        return ((TextView) pActivity.findViewById(pId)).getText().toString();
    }

    private static void click(View pView) throws Exception {
        pView.performClick();
        await(() -> !isChecking());
    }

    private static String subtotal(BasketActivity pActivity) {
        return shown(pActivity, R.id.txtSubTotal);
    }

    /** A second basket, as another customer's, to see whether a single-use voucher is free. */
    private void checkVoucherElsewhere(String pCode) throws Exception {
        // The voucher returned is ignored; what matters is that the check of the code for basket
        // 999 goes through once the current basket has given the code up.
        call((ApiCallback<DaoVoucher> cb) -> client().checkVoucher(accessor.getCurrentVenueId(), new Basket(999L, null, null, 1, ""), pCode, cb));
    }

    // ---------------------------------------------------------------- B1

    @Test
    public void b1ShowsThePricedBasketInSectionsWithItsTotal() throws Exception {
        // Signed in because addReward debits the card.
        signIn("ada@example.com", CARD, true);
        // Mushy peas with curry sauce; the row shows 13.25, which is 12.50 plus the 0.75 that
        // curry sauce adds in b3's and b4's rows.
        addFish("301/11", "304/14");
        addVoucher("TAKE2");
        addReward();
        final BasketActivity lActivity = open();

        final List<String> lRows = rows(lActivity);
        // Three sections, each with one row.
        assertEquals(3, lRows.size());
        assertEquals("MAINS (1)|1 x Fish and Chips|Regular, Mushy Peas, Curry Sauce.|£13.25", lRows.get(0));
        assertEquals("VOUCHERS APPLIED (1)|2.00 off|TAKE2|£2.00", lRows.get(1));
        assertTrue(lRows.get(2), lRows.get(2).startsWith("REWARDS APPLIED (1)|1 x Free Lemonade|"));
        // 13.25 less the 2.00 voucher and the 2.50 lemonade.
        assertEquals("£8.75", subtotal(lActivity));
        assertEquals(View.VISIBLE, lActivity.findViewById(R.id.btnOrderResponsePlaceOrder).getVisibility());
        assertEquals(View.GONE, lActivity.findViewById(R.id.btnSubmitBasket).getVisibility());
    }

    // ---------------------------------------------------------------- B2

    @Test
    public void b2ForfeitedVoucherAndEachServerErrorGiveTheirDialogs() throws Exception {
        // A 25.00 gift card on 13.25: the rest would be lost. "Remove voucher" takes it out and voids it.
        addFish("301/11", "304/14");
        addVoucher("GIFT25");
        open();
        // 11.75 forfeited is the 25.00 card less the 13.25 basket.
        assertTrue(dialog(), dialog().startsWith("Review your voucher(s)|£11.75 of your vouchers will be forfeited"));
        press("Remove voucher");
        // Removal finishes after the press, so the wait lasts until the basket's vouchers are
        // empty.
        await(() -> accessor.getCurrentBasket().getVouchers().isEmpty());
        checkVoucherElsewhere("GIFT25");

        // -302: a voucher the server does not know; -993: an expired one.
        for (String lCode : new String[] {"NOPE", "OLD10"}) {
            // Stored directly, without a server check, so pricing is the first to reject the code.
            accessor.getDaoSession().getDaoVoucherDao().insert(new DaoVoucher(null, accessor.getCurrentBasket().getId(), lCode, lCode, "discount", 1, 1));
            accessor.resetCurrentBasket();
            open();
            assertTrue(dialog(), dialog().startsWith("Voucher Error|The voucher" + (lCode.equals("NOPE") ? " code NOPE is not valid." : " OLD10 has expired")));
            // After a voucher error no priced response is kept.
            assertNull(accessor.getCurrentBasketResponseItems());
            // Taken out before the next round, so OLD10's dialog is not mixed with NOPE's.
            accessor.getCurrentBasket().removeVouchers();
            accessor.resetCurrentBasket();
        }

        // -204: click and collect without a collection time; closing the dialog flashes the time row.
        accessor.setOrderingMode(Basket.EOrderingMode.CLICK_AND_COLLECT);
        final BasketActivity lActivity = open();
        assertTrue(dialog(), dialog().startsWith("Collection time|The collection time is no longer available."));
        press("OK");
        // A TransitionDrawable background on the time row is the flash.
        assertTrue(lActivity.findViewById(R.id.rlTimeSlotContainerLayout).getBackground() instanceof TransitionDrawable);
        // Back to order and pay, so the missing collection time does not block the chips step.
        accessor.setOrderingMode(Basket.EOrderingMode.ORDER_AND_PAY);

        // -216: chips are no choice of the peas group; the product is marked out of stock here.
        addFish("305/15", null);
        open();
        assertTrue(dialog(), dialog().startsWith("Product Unavailable|Chips is not available at the moment."));
        // The out-of-stock flag is written to the local product with key "305".
        final AztecProduct lChips = accessor.getDaoSession().getAztecProductDao().load("305");
        assertTrue(lChips.getIsOutOfStock());
    }

    // ---------------------------------------------------------------- B3

    @Test
    public void b3DeletesRewardVoucherAndLineChangesQuantityAndClearsAll() throws Exception {
        signIn("ada@example.com", CARD, true);
        addFish("301/11", "304/14");
        addFish("302/12", null);
        addVoucher("ONCE5");
        addReward();
        // Rows: position 0 is the curry line, 1 the garden peas line, 2 the voucher and 3 the
        // reward.
        final BasketActivity lActivity = open();
        // 13.25 + 12.50 less 5.00 and 2.50.
        assertEquals("£18.25", subtotal(lActivity));

        // Edit mode: the voucher checked then unchecked, the reward checked; only the reward goes,
        // given back to the card (3 before the redemption).
        assertEquals(2.0, lemonade().getBalance(), 0);
        shadowOf(lActivity).clickMenuItem(R.id.action_editbasket);
        // Two clicks leave the voucher unchecked, so only the reward is selected and the dialog
        // speaks of the reward.
        row(lActivity, 2).findViewById(R.id.btn_check_box).performClick();
        row(lActivity, 2).findViewById(R.id.btn_check_box).performClick();
        row(lActivity, 3).findViewById(R.id.btn_check_box).performClick();
        shadowOf(lActivity).clickMenuItem(R.id.action_delete);
        assertTrue(dialog(), dialog().startsWith("Are you sure you wish to remove this reward from your basket?"));
        press("Remove");
        await(() -> accessor.getCurrentBasket().getRewards().isEmpty() && !isChecking());
        // The refund restores the card's balance from 2 to 3.
        assertEquals(3.0, lemonade().getBalance(), 0);
        assertEquals(1, accessor.getCurrentBasket().getVouchers().size());
        shadowOf(lActivity).clickMenuItem(R.id.action_done);
        await(() -> !isChecking());
        // 20.75 is 25.75 less the 5.00 voucher, now that the reward is gone.
        assertEquals("£20.75", subtotal(lActivity));

        // The voucher's delete: confirmed, it leaves the basket and is voided, so another basket may use it.
        click(row(lActivity, 2).findViewById(R.id.btn_delete));
        assertTrue(dialog(), dialog().startsWith("Are you sure you wish to remove this voucher from your basket?"));
        press("Remove");
        assertTrue(accessor.getCurrentBasket().getVouchers().isEmpty());
        checkVoucherElsewhere("ONCE5");
        // 25.75 is 13.25 plus 12.50, with nothing taken off.
        assertEquals("£25.75", subtotal(lActivity));

        // The first of two lines of one product: that line goes, not the other.
        click(row(lActivity, 0).findViewById(R.id.btn_delete));
        press("Remove");
        // The curry line at position 0 went; the garden peas line stays.
        assertEquals(List.of("MAINS (1)|1 x Fish and Chips|Regular, Garden Peas.|£12.50"), rows(lActivity));

        // The quantity, stepped up in edit mode, is priced when editing is done.
        shadowOf(lActivity).clickMenuItem(R.id.action_editbasket);
        // A step in edit mode is not priced until done is pressed.
        row(lActivity, 0).findViewById(R.id.btnStepperPlus).performClick();
        shadowOf(lActivity).clickMenuItem(R.id.action_done);
        await(() -> !isChecking());
        assertEquals(2, accessor.getCurrentBasket().getItems().get(0).getQuantity());
        // 2 x 12.50 = 25.00.
        assertEquals("£25.00", subtotal(lActivity));

        // Delete with nothing selected clears the basket: the empty view shows.
        shadowOf(lActivity).clickMenuItem(R.id.action_editbasket);
        // No rows are selected, so delete offers to clear the whole basket.
        shadowOf(lActivity).clickMenuItem(R.id.action_delete);
        assertTrue(dialog(), dialog().startsWith("Are you sure you wish to remove all items from your basket?"));
        press("Remove All Items");
        assertTrue(accessor.getCurrentBasket().getItems().isEmpty());
        assertEquals(View.VISIBLE, lActivity.findViewById(R.id.rl_emptyView).getVisibility());
        assertEquals(View.GONE, lActivity.findViewById(R.id.rl_contentContainer).getVisibility());
    }

    // ---------------------------------------------------------------- B4

    private static CheckBox choice(Activity pActivity, String pName) {
        // Only CheckBox children whose text matches are taken; other children of the group layout
        // are skipped.
        final ViewGroup lGroups = pActivity.findViewById(R.id.ll_choiceGroups);
        for (int i = 0; i < lGroups.getChildCount(); i++) {
            if (lGroups.getChildAt(i) instanceof CheckBox && pName.contentEquals(((CheckBox) lGroups.getChildAt(i)).getText())) {
                return (CheckBox) lGroups.getChildAt(i);
            }
        }
        throw new AssertionError("no choice " + pName);
    }

    @Test
    public void b4EditedChoicesComeBackIntoTheirLine() throws Exception {
        // The first line has mushy peas with tartare sauce, and the second garden peas with curry
        // sauce.
        final BasketItem lFirst = addFish("301/11", "303/13");
        addFish("302/12", "304/14");
        final BasketActivity lActivity = open();

        // Edit of the first line opens that line's choices: mushy peas and tartare sauce.
        click(row(lActivity, 0).findViewById(R.id.btn_edit));
        final ShadowActivity.IntentForResult lStarted = started(1);
        final PortionChoiceSelectionNewActivity lChoices = run(lStarted, PortionChoiceSelectionNewActivity.class);
        assertTrue(choice(lChoices, "Mushy Peas").isChecked());
        assertTrue(choice(lChoices, "Tartare Sauce").isChecked());
        assertFalse(choice(lChoices, "Curry Sauce").isChecked());
        // Unchecks tartare sauce and checks curry sauce.
        choice(lChoices, "Tartare Sauce").performClick();
        choice(lChoices, "Curry Sauce").performClick();
        lChoices.findViewById(R.id.btn_choicesDone).performClick();
        back(lStarted, lChoices);

        // Only the edited line changed; the section header appears only on the first row.
        assertEquals(List.of("MAINS (2)|1 x Fish and Chips|Regular, Mushy Peas, Curry Sauce.|£13.25",
                "|1 x Fish and Chips|Regular, Garden Peas, Curry Sauce.|£13.25"), rows(lActivity));
        // The line's old choice rows are replaced, not kept beside the new ones.
        accessor.getDaoSession().clear();
        // Two children: the peas and the curry sauce.
        assertEquals(2, accessor.getDaoSession().getBasketItemDao().load(lFirst.getId()).getChildren().size());
    }

    // ---------------------------------------------------------------- B5

    @Test
    public void b5TableTimeslotAndVoucherScreensReturnIntoTheBasket() throws Exception {
        addFish("301/11", null);
        final BasketActivity lActivity = open();

        // The table picker lists the sales area's tables; the one chosen shows on the basket.
        click(lActivity.findViewById(R.id.rlAreaTableLayout));
        final ShadowActivity.IntentForResult lTable = started(3);
        // The picker gets the current sales area, 1; -1 would mean the extra is missing.
        assertEquals(1L, lTable.intent.getLongExtra("SalesAreaId", -1));
        final TableNumbersActivity lTables = run(lTable, TableNumbersActivity.class);
        final ListView lTableList = lTables.findViewById(R.id.lv_tableNumbers);
        assertEquals(12, lTableList.getAdapter().getCount());
        // The fifth entry, which the basket then stores and shows as "5".
        shadowOf(lTableList).performItemClick(4);
        back(lTable, lTables);
        assertEquals("5", accessor.getCurrentBasket().getTableNumber());
        assertEquals("5", shown(lActivity, R.id.txtBasketTableNumber));

        // The first collection time the server offers is stored and shown.
        click(lActivity.findViewById(R.id.rlTimeSlotContainerLayout));
        final ShadowActivity.IntentForResult lSlot = started(5);
        final FragmentWrapperActivity lSlots = run(lSlot, FragmentWrapperActivity.class);
        final ListView lSlotList = lSlots.findViewById(R.id.lv_timeslots);
        // Slots arrive from the server after the screen opens, so the wait lasts until all 12 are
        // listed.
        await(() -> lSlotList.getAdapter().getCount() == 12);
        final String lFirstSlot = lSlotList.getAdapter().getItem(0).toString();
        shadowOf(lSlotList).performItemClick(0);
        back(lSlot, lSlots);
        assertEquals(lFirstSlot, shown(lActivity, R.id.txtTimeSlot));

        // A voucher code the server accepts is added and priced.
        click(lActivity.findViewById(R.id.rl_area_vouchering));
        final ShadowActivity.IntentForResult lVoucher = started(4);
        final VoucheringActivity lEntry = run(lVoucher, VoucheringActivity.class);
        ((EditText) lEntry.findViewById(R.id.et_voucherCode)).setText("take2");
        lEntry.findViewById(R.id.btn_applyVoucher).performClick();
        // The voucher screen finishes itself once the server accepts the code.
        await(lEntry::isFinishing);
        back(lVoucher, lEntry);
        assertEquals("VOUCHERS APPLIED (1)|2.00 off|TAKE2|£2.00", rows(lActivity).get(1));
        // 12.50 less the 2.00 voucher.
        assertEquals("£10.50", subtotal(lActivity));

        // A stored time in ISO 8601's "Z" (UTC) form, which the picker's pattern does not read, is
        // not shown; the basket still opens.
        accessor.getCurrentBasket().setTimeSlot("2030-01-01T12:00:00Z");
        accessor.getCurrentBasket().update();
        assertEquals("£10.50", subtotal(open()));
    }

    @Test
    public void b5RewardsScreenRedeemsIntoTheBasket() throws Exception {
        signIn("ada@example.com", CARD, true);
        addFish("301/11", null);
        final BasketActivity lActivity = open();

        click(lActivity.findViewById(R.id.rewardArea));
        final ShadowActivity.IntentForResult lStarted = started(6);
        final RewardsListActivity lRewards = run(lStarted, RewardsListActivity.class);
        // The adapter is set only once the rewards have loaded.
        await(() -> ((RecyclerView) lRewards.findViewById(R.id.rv_rewards)).getAdapter() != null);
        final RecyclerView lList = list(lRewards, R.id.rv_rewards);
        for (int i = 0; i < lList.getChildCount(); i++) {
            final TextView lName = lList.getChildAt(i).findViewById(R.id.holder_reward_name);
            if (lName != null && "Free Lemonade".contentEquals(lName.getText())) {
                lList.getChildAt(i).findViewById(R.id.holder_reward_cta).performClick();
            }
        }
        await(lRewards::isFinishing);
        back(lStarted, lRewards);
        assertTrue(rows(lActivity).get(1).startsWith("REWARDS APPLIED (1)|1 x Free Lemonade|"));
        // 12.50 less the 2.50 lemonade.
        assertEquals("£10.00", subtotal(lActivity));

        // With a reward in the basket no voucher can be added.
        click(lActivity.findViewById(R.id.rl_area_vouchering));
        assertTrue(dialog(), dialog().startsWith("Rewards and Vouchers|You currently cannot add a voucher whilst you have a reward in your basket."));
    }

    // ---------------------------------------------------------------- B6

    @Test
    public void b6GateTakesEachCheckInTurnToThePaymentSheet() throws Exception {
        addFish("301/11", null);
        accessor.getCurrentBasket().setTableNumber("5");
        accessor.getCurrentBasket().update();
        // A line for display record "999/99", which the venue's data does not hold, so the gate
        // reports it as unavailable.
        final BasketItem lGone = new BasketItem(null, accessor.getCurrentBasket().getId(), null, "999/99", null, 1, 1, 11L, 2, null, null, null, false, new Date());
        accessor.getDaoSession().getBasketItemDao().insert(lGone);
        accessor.resetCurrentBasket();
        final BasketActivity lActivity = open();
        final View lSubmit = lActivity.findViewById(R.id.btnSubmitBasket);

        // A line the venue no longer has.
        click(lSubmit);
        assertTrue(dialog(), dialog().startsWith("Unavailable|Some items in your basket are no longer available. Please remove them from your basket before paying."));
        press("OK");
        // Removed so the next submit passes this check.
        accessor.getDaoSession().getBasketItemDao().deleteByKey(lGone.getId());
        accessor.resetCurrentBasket();

        // No network.
        final ConnectivityManager lConnectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo lNetwork = lConnectivity.getActiveNetworkInfo();
        // A null active network reads as offline; the saved network is put back after the dialog.
        shadowOf(lConnectivity).setActiveNetworkInfo(null);
        click(lSubmit);
        assertTrue(dialog(), dialog().startsWith("No Internet Connection|"));
        press("OK");
        shadowOf(lConnectivity).setActiveNetworkInfo(lNetwork);

        // Still at the table? Yes; then, signed out, the sign-in opens.
        click(lSubmit);
        // Table 5 was set on the basket above.
        assertTrue(dialog(), dialog().startsWith("Still at table 5?"));
        press("Yes");
        final ShadowActivity.IntentForResult lSignIn = started(7);
        // The account is set up before the sign-in screen is built.
        AccountTestSupport.register("ann@example.com", false);
        final NativeSignInActivity lSignInScreen = run(lSignIn, NativeSignInActivity.class);
        final EditText lEmail = lSignInScreen.findViewById(R.id.et_email);
        click(lSignInScreen.findViewById(R.id.btn_signIn));
        // Empty fields give a field error on the e-mail box.
        assertEquals("Please enter your e-mail address and password.", String.valueOf(lEmail.getError()));
        lEmail.setText("ann@example.com");
        ((EditText) lSignInScreen.findViewById(R.id.et_password)).setText("wrong");
        click(lSignInScreen.findViewById(R.id.btn_signIn));
        assertEquals("Login failed|The e-mail address or password is wrong.|OK", dialog());
        press("OK");
        ((EditText) lSignInScreen.findViewById(R.id.et_password)).setText("secret1");
        click(lSignInScreen.findViewById(R.id.btn_signIn));
        assertTrue(accessor.isSignedIn() && lSignInScreen.isFinishing());
        // After signing in, the sign-in screen starts the basket with the back-from-login flag.
        final Intent lBack = shadowOf(lSignInScreen).getNextStartedActivity();
        assertEquals(BasketActivity.class.getName(), lBack.getComponent().getClassName());
        assertTrue(lBack.getBooleanExtra(NativeRegistrationActivity.KEY_EXTRAS_BACK_FROM_LOGIN, false));
        back(lSignIn, lSignInScreen);

        // At the venue? Proceed: the basket, never priced yet, is priced and the payment sheet opens.
        assertTrue(dialog(), dialog().startsWith("Are you at The Copper Kettle?"));
        // Nothing has priced the basket yet, so there is no response id.
        assertNull(accessor.getCurrentBasket().basketResponseId);
        press("Proceed");
        // The payment sheet is found by the presenter's fragment tag.
        await(() -> lActivity.getSupportFragmentManager().findFragmentByTag(com.alnomex.basketscreen.mvp.presenter.BasketPresenterImpl.TAG_FRAGMENT_BOTTOM_SHEET_PAYMENT) != null);
        assertNotNull(accessor.getCurrentBasket().basketResponseId);
    }

    // ---------------------------------------------------------------- B7

    @Test
    public void b7ExpiredSessionShowsItsDialogAndPricesAgain() throws Exception {
        addFish("301/11", null);
        open();
        // Opening priced the basket.
        assertNotNull(accessor.getCurrentBasketResponseItems());

        // Longer in the background than the payment session time (300 s); BasketSession is
        // instrumented, so it reads Robolectric's clock.
        controller.pause().stop();
        // 301 seconds is one more than the 300 second session.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(301));
        controller.restart().resume();
        assertTrue(dialog(), dialog().startsWith("Session expired|"));
        // The expired session drops the priced response.
        assertNull(accessor.getCurrentBasketResponseItems());
        press("Check Basket");
        // Check Basket prices the basket again.
        assertNotNull(accessor.getCurrentBasketResponseItems());
    }

    // ---------------------------------------------------------------- S4, S5: the venue's home and menu

    /** Opens the venue screen with the extra "fragment" (none: its home). */
    private VenueActivity venue(String pFragment) {
        // setup() runs create, start and resume with the given extra.
        return Robolectric.buildActivity(VenueActivity.class, new Intent(app, VenueActivity.class).putExtra("fragment", pFragment)).setup().get();
    }

    /** Taps the menu's entry that shows the text. */
    private static void tapMenu(VenueActivity pVenue, String pEntry) {
        // Lets the menu list fill before its adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView lMenu = pVenue.findViewById(R.id.lv_menu);
        for (int i = 0; i < lMenu.getAdapter().getCount(); i++) {
            // Each item is compared with equals and every match is clicked; when nothing matches
            // nothing happens, so the callers' asserts catch it.
            if (pEntry.equals(lMenu.getAdapter().getItem(i))) {
                shadowOf(lMenu).performItemClick(i);
            }
        }
    }

    @Test
    public void s5AMenuTapPutsTheDishWithItsDefaultChoicesInTheBasketWhichPricesIt() throws Exception {
        // Called before the taps, so that the events checked below come from this test.
        TestSupport.resetFunnel();
        final VenueActivity lVenue = venue("menuList");
        tapMenu(lVenue, "MAINS");
        // Tapping a category opens it but adds nothing to the basket.
        assertTrue(accessor.getCurrentBasket().getItems().isEmpty());
        tapMenu(lVenue, "Fish and Chips");
        assertEquals("Fish and Chips added to your basket", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.events().contains("step_6_select_product"));
        final BasketItem lLine = accessor.getCurrentBasket().getItems().get(0);
        // Display record "102/2", portion type 1 and quantity 1.
        assertEquals("102/2|1|1", lLine.getDisplayRecordUId() + "|" + lLine.getPortionTypeId() + "|" + lLine.getQuantity());
        assertEquals(1, lLine.getChildren().size());
        // The one default choice is mushy peas, "301/11", at index 0 of group 201, the same values
        // that addFish seeds.
        assertEquals("301/11|0|201", lLine.getChildren().get(0).getDisplayRecordUId() + "|" + lLine.getChildren().get(0).getChoiceIndex()
                + "|" + lLine.getChildren().get(0).getChoiceGroupId());

        final BasketActivity lActivity = open();
        assertEquals(List.of("MAINS (1)|1 x Fish and Chips|Regular, Mushy Peas.|£12.50"), rows(lActivity));
        assertEquals("£12.50", subtotal(lActivity));
    }

    @Test
    public void s4ClickAndCollectFromHomeLeadsToABasketThatAsksForACollectionTime() throws Exception {
        final VenueActivity lVenue = venue(null);
        // Choosing click and collect on the home screen sets the ordering mode before the menu
        // opens.
        lVenue.findViewById(R.id.btn_homeClickAndCollect).performClick();
        tapMenu(lVenue, "Lemonade");
        // The wait time row is gone in click and collect.
        assertEquals(View.GONE, lVenue.findViewById(R.id.rl_waitTime).getVisibility());

        final BasketActivity lActivity = open();
        assertEquals(Basket.EOrderingMode.CLICK_AND_COLLECT.getId(), accessor.getCurrentBasket().getOrderType());
        // No collection time was chosen, so pricing gives the same dialog as in b2.
        assertTrue(dialog(), dialog().startsWith("Collection time|The collection time is no longer available."));
        press("OK");
        assertEquals(View.VISIBLE, lActivity.findViewById(R.id.rlTimeSlotContainerLayout).getVisibility());
        click(lActivity.findViewById(R.id.rlTimeSlotContainerLayout));
        // Request 5 opens the wrapper screen with TimeslotsFragment named in its
        // INTENTKEY_FRAGMENT extra.
        assertEquals(TimeslotsFragment.class.getName(), started(5).intent.getStringExtra("INTENTKEY_FRAGMENT"));
    }
}
