/*
 * Runs order-history tests under Robolectric against an in-process StubServer. Before each test,
 * payAnOrder registers and signs in a loyalty member, verifies the card, debits a reward, writes
 * basket rows straight into the DAO session and pays through checkAndPay, which keeps the
 * payment's unique reference in a field. Each test then opens My Orders on VenueActivity, carries
 * the newest order through a Parcel to UserOrderActivity and checks its screen, re-order, a
 * collected order or the PayPal split link. State is shared through the Accessor and
 * TXDIOrderClient singletons and the server, which tearDown stops after every test.
 */
package com.obtavo.txdvenues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixvonor.api.TXDIOrderClient;
import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.callback.BrainTreePaymentCallback;
import com.ixvonor.api.callback.LoginUserCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.request.CheckBasketRequest;
import com.ixvonor.api.request.DebitRewardsRequest;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.BrainTreePaymentResponse;
import com.ixvonor.api.response.CheckBasketResponse;
import com.ixvonor.api.response.DebitRewardsResponse;
import com.ixvonor.data.Basket;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.DaoVaultedCard;
import com.ixvonor.data.DaoVoucher;
import com.ixvonor.data.RewardItem;
import com.ixvonor.fragment.venue.TimeslotsFragment;
import com.obtavo.model.Accessor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

/**
 * O1-O3: an order paid through the client at the stand-in server, then My Orders, the
 * past order's screen, re-order and split with PayPal.
 */
@RunWith(RobolectricTestRunner.class)
public class UserOrdersTest {

    private StubServer server;
    private String reference;

    /** Keeps a call's result; an error reply fails the test. */
    private static class Result<R> extends ApiCallback<R> {
        R value;
        /**
         * Set only by a successful reply; a call that never answers makes TestSupport.await fail
         * after its 15-second limit.
         */
        boolean done;

        /**
         * Stores the result before raising the flag, so once await sees done the value is already
         * in place.
         */
        @Override
        public void onRequestResult(iOrderClient client, ApiResponse response, R result) {
            value = result;
            done = true;
        }

        @Override
        public void onRequestFailed(JSONObject reply, ApiError error) {
            // Throws from inside the main looper's idle() in await, so a server error ends the
            // test at once with its title and message instead of a timeout.
            throw new AssertionError(error.getTitle() + ": " + error.getMessage());
        }

        /**
         * Runs the main looper until the callback fires and returns the stored result, which is
         * null if the reply carried none.
         */
        R await() throws InterruptedException {
            TestSupport.await(() -> done);
            return value;
        }
    }

    /**
     * A signed-in loyalty member orders a large fish and chips with mushy peas (the default) and
     * curry sauce (0.75) at table 7, redeems a free lemonade (2.50 off), uses the voucher TAKE2
     * (2.00 off) and tips 2.00, paying with a saved card: 14.95 + 0.75 - 2.50 - 2.00 = 11.20, 13.20
     * with the tip.
     */
    @Before
    public void payAnOrder() throws Exception {
        // startServer binds a free loopback port and points the base URL setting at it, so the
        // client singleton below talks to this server.
        server = TestSupport.startServer(new StubServer());
        TXDIOrderClient client = TXDIOrderClient.getInstance();
        Accessor accessor = Accessor.getCurrent();
        // This venue id goes into the reward debit, the basket check and the payment.
        long venueId = accessor.getCurrentVenueId();

        Map<String, Object> user = new HashMap<>();
        user.put("first_name", "Ann");
        user.put("last_name", "Lee");
        user.put("email", "ann@example.com");
        user.put("password", "secret12");
        user.put("loyalty_card", "6337000000000001");
        // The callback has no override here, so the wait below polls the Accessor's signed-in
        // state instead of a flag.
        client.onRegisterUser(user, null, new LoginUserCallback(RuntimeEnvironment.getApplication(), true));
        TestSupport.await(accessor::isSignedIn);
        Map<String, Object> card = new HashMap<>();
        card.put("loyalty_card", "6337000000000001");
        card.put("pin", "1234");
        Result<JSONObject> verified = new Result<>();
        // The card is verified with its PIN before the reward debit below.
        client.verifyLoyaltyCard(card, true, verified);
        verified.await();

        RewardItem lemonade = new RewardItem();
        lemonade.setRewardId("7001");
        lemonade.setType("product");
        lemonade.setRewardName("Free Lemonade");
        Result<DebitRewardsResponse> debit = new Result<>();
        // Debits one unit of reward 7001; the transaction id of this reply is later set on the
        // reward row stored with the basket.
        client.execute(new DebitRewardsRequest(venueId, lemonade, null, 1), debit);
        debit.await();

        Basket basket = accessor.getCurrentBasket();
        DaoSession session = accessor.getDaoSession();
        // The top-level line has the basket id and a null parent; insert fills in its id, which
        // the two child rows need, so it must be inserted first.
        BasketItem fish = new BasketItem(null, basket.getId(), null, "102/2", null, 2, 1, 11L, 2, null, null, null, false, new Date());
        session.getBasketItemDao().insert(fish);
        // Choice rows carry no basket id, only the parent id fish.getId(), so they belong to the
        // basket through the fish line.
        session.getBasketItemDao().insert(new BasketItem(null, null, fish.getId(), "301/11", null, null, 1, null, 0, null, 0, 201L, true, new Date()));
        session.getBasketItemDao().insert(new BasketItem(null, null, fish.getId(), "304/14", null, null, 1, null, 0, null, 1, 202L, false, new Date()));
        lemonade.setTransactionId(debit.value.getTransactionId());
        lemonade.setQuantity(1);
        lemonade.setBasketId(basket.getId());
        session.getRewardItemDao().insert(lemonade);
        // The voucher row with amount 2, which gives the 2.00 off in the total.
        session.getDaoVoucherDao().insert(new DaoVoucher(null, basket.getId(), "TAKE2", "2.00 off", "discount", 2, 1));
        // The rows above went into the DAO session directly, not through the basket object, and
        // the current basket is reset before it is checked.
        accessor.resetCurrentBasket();

        // 14.95 + 0.75 - 2.50 - 2.00 = 11.20 is the basket total without the tip; the 2.00 tip
        // makes the 13.20 that the row title and PayPal link show later. The delta absorbs double
        // rounding.
        assertEquals(11.20, checkAndPay(basket, 2.0, "7"), 0.001);
        // As after a payment, the basket is emptied.
        basket.emptyBasket();
    }

    /** Checks the basket's prices, pays them and the tip with a saved card; returns the basket total. */
    private double checkAndPay(Basket basket, double tip, String table) throws Exception {
        TXDIOrderClient client = TXDIOrderClient.getInstance();
        Result<CheckBasketResponse> checked = new Result<>();
        // basketTotal and basketResponseId are read only after this check has answered.
        client.execute(new CheckBasketRequest(Accessor.getCurrent().getCurrentVenueId(), basket), checked);
        checked.await();
        basket.tip = tip;
        // For example 11.20 + 2.0 = 13.20; with a tip of 0 both totals are equal.
        basket.grandTotal = basket.basketTotal + tip;
        DaoVaultedCard saved = new DaoVaultedCard();
        // Saves a card with expiry 12/2030 under the email used at sign-up and uses its token, so
        // the payment needs no card entry.
        saved.setToken(server.saveCard("ann@example.com", "4111111111111111", 12, 2030));
        Result<BrainTreePaymentResponse> paid = new Result<>();
        // table is null for the collected orders; an empty string goes in the next argument.
        client.onMakeBrainTreePayment(basket.getOrderMode(), Accessor.getCurrent().getCurrentVenueId(), basket.getSalesAreaId(),
                basket.basketResponseId, basket.getTimeSlot(), table, "", saved, new BrainTreePaymentCallback() {
                    @Override
                    public void onRequestResult(iOrderClient client, ApiResponse response, BrainTreePaymentResponse result) {
                        paid.onRequestResult(client, response, result);
                    }

                    @Override
                    public void onRequestFailed(JSONObject reply, ApiError error) {
                        paid.onRequestFailed(reply, error);
                    }
                });
        // Each payment replaces the stored reference, so only the latest one is kept.
        reference = paid.await().getUniqueReference();
        // Returns the total before the tip, which @Before checks against 11.20.
        return basket.basketTotal;
    }

    @After
    public void tearDown() {
        // Stopped after every test so that the next @Before can start a fresh server on a new
        // port.
        server.stop();
    }

    /**
     * O1: My Orders (the venue screen's "myOrders", where the payment sheet goes) lists the orders,
     * newest first; the newest opens its screen.
     */
    private UserOrderActivity openNewestOrder(int orderCount, String rowTitle) throws InterruptedException {
        // The list fills from a server call answered on the main looper, hence the wait for its
        // adapter below.
        VenueActivity venue = Robolectric.buildActivity(VenueActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VenueActivity.class).putExtra("fragment", "myOrders")).setup().get();
        ListView orders = venue.findViewById(R.id.lv_userOrders);
        TestSupport.await(() -> orders.getAdapter() != null);
        assertEquals(orderCount, orders.getAdapter().getCount());
        // Position 0 is the newest order; a null convertView makes the adapter build a new row.
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals(rowTitle, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Robolectric records the started activity instead of launching it, so the test reads the
        // intent back and builds the screen itself.
        orders.performItemClick(row, 0, 0);

        Intent intent = shadowOf(venue).getNextStartedActivity();
        assertEquals(UserOrderActivity.class.getName(), intent.getComponent().getClassName());
        // The order travels as a Parcel, as between two screens of a device.
        Parcel parcel = Parcel.obtain();
        // setDataPosition(0) rewinds before reading, and the Basket extra is rebuilt from the
        // bytes, so the screen gets an unmarshalled copy rather than the object in memory.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // visible() attaches the window, so isShown() is true for shown views when their texts are
        // collected.
        UserOrderActivity order = Robolectric.buildActivity(UserOrderActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return order;
    }

    private UserOrderActivity openPaidOrder() throws InterruptedException {
        // The single order of @Before; its title shows the grand total with the tip, 13.20.
        return openNewestOrder(1, "Order #10001  £13.20");
    }

    /**
     * Fails with ClassCastException if the id is not a TextView.
     */
    private static String text(UserOrderActivity order, int id) {
        return ((TextView) order.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsThePaidOrderAndItsScreenShowsIt() throws Exception {
        UserOrderActivity order = openPaidOrder();
        assertEquals("Order #10001", order.getSupportActionBar().getTitle());
        // Only shown, non-empty texts are collected, so a hidden rewards or voucher section would
        // be missing from this list.
        List<String> texts = StartScreen.texts(order.getWindow().getDecorView());
        // The line with its choices and price, the reward with its value, and the voucher.
        assertTrue(texts.toString(), texts.containsAll(List.of("1 x Fish and Chips", "Large, Mushy Peas, Curry Sauce.", "£15.70",
                "1 x Free Lemonade", "-£2.50", "2.00 off", "The Copper Kettle")));
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_userOrderRewardsItems).getVisibility());
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_userOrderVoucherItems).getVisibility());
        // The line price £15.70 is 14.95 + 0.75; the subtotal £11.20 is the basket total without
        // the tip.
        assertEquals("£11.20", text(order, R.id.tv_subtotal));
        assertEquals("£2.00", text(order, R.id.tv_tip));
        assertEquals("£13.20", text(order, R.id.tv_totalCost));
        assertEquals("Table Number", text(order, R.id.tv_tableNumberLabel));
        assertEquals("7", text(order, R.id.tv_tableNumber));
        assertEquals("Visa ending 1111", text(order, R.id.tv_paidBy));
        // Matches the reference stored by checkAndPay during @Before.
        assertEquals(reference, text(order, R.id.tv_orderQRCode));
        assertNotNull(((BitmapDrawable) ((ImageView) order.findViewById(R.id.img_orderQRCode)).getDrawable()).getBitmap());

        // The same order from a venue not stored here: its amounts in the current venue's
        // currency, without the venue row and without re-order.
        Intent other = order.getIntent();
        ((Basket) other.getParcelableExtra(UserOrderActivity.INTENTKEY_ORDER_BASKET)).venueID = 999L;
        // Built again from the changed intent, without visible(), since only view properties are
        // checked.
        order = Robolectric.buildActivity(UserOrderActivity.class, other).setup().get();
        assertEquals("£2.00", text(order, R.id.tv_tip));
        assertEquals("£13.20", text(order, R.id.tv_totalCost));
        assertEquals(View.GONE, order.findViewById(R.id.ll_venueContainer).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.btnReorderItems).getVisibility());
    }

    @Test
    public void aCollectedOrderShowsItsTimeslotAndASignedOutUserTheReason() throws Exception {
        // Pays a second order on top of the @Before one, hence counts of 2 and then 3 orders
        // below.
        Accessor accessor = Accessor.getCurrent();
        Basket basket = accessor.getCurrentBasket();
        Result<JSONObject> slots = new Result<>();
        TXDIOrderClient.getInstance().getTimeslots(accessor.getCurrentVenueId(), basket.getSalesAreaId(), slots);
        basket.setOrderType(Basket.EOrderingMode.CLICK_AND_COLLECT.getId());
        // Uses the first slot the server offers; the order type is set to click-and-collect before
        // the slot.
        String slot = slots.await().getJSONArray("timeslots").getString(0);
        basket.setTimeSlot(slot);
        // One 101/1 line with nothing else; with no tip, the row title shows its basket total
        // 4.95.
        accessor.getDaoSession().getBasketItemDao().insert(new BasketItem(null, basket.getId(), null, "101/1", null, 1, 1, 10L, 1, null, null, null, false, new Date()));
        accessor.resetCurrentBasket();
        // No table for a collected order, and no tip.
        checkAndPay(basket, 0, null);

        UserOrderActivity order = openNewestOrder(2, "Order #10002  £4.95");
        assertEquals("Collection Time", text(order, R.id.tv_tableNumberLabel));
        DateFormat day = TimeslotsFragment.FORMAT_DATE_yyyy_MM_dd;
        // Compares the slot's calendar day with today's in the same yyyy-MM-dd format; a slot on
        // any other day is expected to read "Tomorrow".
        boolean today = day.format(TimeslotsFragment.FORMAT_DATE_ISO_8601_TZ.parse(slot)).equals(day.format(new Date()));
        assertEquals(today ? "Today" : "Tomorrow", text(order, R.id.tv_tableNumber));
        assertEquals(View.GONE, order.findViewById(R.id.rl_tip_row).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.btnReorderItems).getVisibility());

        // The slot written with an ISO 8601 offset such as "Z", which the server takes too: the
        // screen cannot read it and shows the order without a time.
        basket.setTimeSlot(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(TimeslotsFragment.FORMAT_DATE_ISO_8601_TZ.parse(slot)));
        // The basket was not emptied, so the third order has the same 4.95 total as the second.
        checkAndPay(basket, 0, null);
        order = openNewestOrder(3, "Order #10003  £4.95");
        assertEquals("Collection Time", text(order, R.id.tv_tableNumberLabel));
        assertEquals("", text(order, R.id.tv_tableNumber));

        // Signed out, the server's reason shows instead of a list.
        accessor.getPreferences().setXAuthToken("");
        VenueActivity venue = Robolectric.buildActivity(VenueActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VenueActivity.class).putExtra("fragment", "myOrders")).setup().get();
        ListView orders = venue.findViewById(R.id.lv_userOrders);
        TestSupport.await(() -> orders.getAdapter() != null);
        // The adapter is still set, but holds no rows.
        assertEquals(0, orders.getAdapter().getCount());
        assertEquals(View.VISIBLE, venue.findViewById(R.id.rl_emptyView).getVisibility());
        assertEquals("Please sign in again.", ((TextView) venue.findViewById(R.id.subtitle_emptyView)).getText().toString());
    }

    @Test
    public void reorderFillsTheCurrentBasketAndOpensIt() throws Exception {
        UserOrderActivity order = openPaidOrder();
        // With a soup in the basket, the user is asked; "Clear Basket" leaves only the order's items.
        Basket basket = Accessor.getCurrent().getCurrentBasket();
        Accessor.getCurrent().getDaoSession().getBasketItemDao().insert(
                new BasketItem(null, basket.getId(), null, "101/1", null, 1, 1, 10L, 1, null, null, null, false, new Date()));
        basket.resetItems();
        // With an item already in the basket, re-order asks first; the neutral button is the one
        // that clears the basket.
        order.findViewById(R.id.btnReorderItems).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Read again after the re-order rather than reusing the earlier basket object.
        basket = Accessor.getCurrent().getCurrentBasket();
        // The fish line is the only top-level item; its two choices are children, so the counts
        // are 1 and 2.
        assertEquals(1, basket.getItems().size());
        BasketItem fish = basket.getItems().get(0);
        assertEquals("102/2", fish.getDisplayRecordUId());
        assertEquals(2, fish.getChildren().size());
        // Re-order starts VenueActivity with the autolaunch extra; building that screen shows it
        // forwards on to BasketActivity.
        Intent venue = shadowOf(order).getNextStartedActivity();
        assertEquals("BasketActivity", venue.getStringExtra("autolaunch"));
        VenueActivity venueScreen = Robolectric.buildActivity(VenueActivity.class, venue).setup().get();
        assertEquals(BasketActivity.class.getName(), shadowOf(venueScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splitWithPayPalOpensThePageForTheTotal() throws Exception {
        UserOrderActivity order = openPaidOrder();
        View split = order.findViewById(R.id.btnSplitPaypal);
        assertEquals(View.VISIBLE, split.getVisibility());
        split.performClick();

        // The split button starts a VIEW intent for a PayPal page rather than a screen of the app.
        Intent page = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        Uri url = page.getData();
        assertEquals("www.paypal.com", url.getHost());
        // The grand total with the tip, 11.20 + 2.00, not the basket total.
        assertEquals("13.20", url.getQueryParameter("amount"));
        assertEquals("GBP", url.getQueryParameter("currency_code"));
        assertEquals("The Copper Kettle", url.getQueryParameter("item_name"));
    }
}
