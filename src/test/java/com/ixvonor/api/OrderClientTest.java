/*
 * Drives the order client end to end against a StubServer that each test starts and then stops.
 * Every client call is asynchronous. A test passes a callback that fills an Outcome, and await()
 * runs the Robolectric main looper until that callback fires or ten seconds pass. Helpers register
 * and sign in, look up and debit or credit rewards, and price the basket. Basket lines are written
 * straight through the DAO session, and reloadBasket() drops cached state so the client sends what
 * was stored. The Accessor is shared throughout and holds the current venue, basket, preferences
 * and DAO session.
 */
package com.ixvonor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.callback.BrainTreePaymentCallback;
import com.ixvonor.api.callback.CheckBasketCallback;
import com.ixvonor.api.callback.CreditRewardsCallback;
import com.ixvonor.api.callback.GetCardsCallback;
import com.ixvonor.api.callback.GetNonceFromVaultedTokenCallback;
import com.ixvonor.api.callback.LoginUserCallback;
import com.ixvonor.api.request.ApiRequest;
import com.ixvonor.api.request.CheckBasketRequest;
import com.ixvonor.api.request.DebitRewardsRequest;
import com.ixvonor.api.request.GetRewardsRequest;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.BrainTreePaymentResponse;
import com.ixvonor.api.response.CheckBasketResponse;
import com.ixvonor.api.response.CreditRewardsResponse;
import com.ixvonor.api.response.DebitRewardsResponse;
import com.ixvonor.api.response.GetCardsResponse;
import com.ixvonor.api.response.GetRewardslResponse;
import com.ixvonor.api.response.LoginUserResponse;
import com.ixvonor.data.Basket;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.DaoVoucher;
import com.ixvonor.data.IBasketableVisitor.Basketable;
import com.ixvonor.data.RewardItem;
import com.obtavo.APIError;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.TXDApplication;
import com.obtavo.txdvenues.TestSupport;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The app's client against the server stand-in, started in-process on a free loopback
 * port that the base URL setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderClientTest {

    /**
     * Loyalty card number used both to register and to verify, so the verification matches the
     * card already on the account.
     */
    private static final String CARD = "6337000000000001";

    /**
     * A new instance is made in setUp and stopped in tearDown; one test stops it early to get a
     * connection error.
     */
    private StubServer server;
    private TXDApplication app;
    /**
     * Taken from the application, so calls go through the same client the app uses.
     */
    private iOrderClient<?> client;
    /**
     * Captured once per test; every helper reads the venue, basket and DAO session from it.
     */
    private Accessor accessor;

    /** What one call answered. */
    static final class Outcome<R> {
        /**
         * Atomic because the callback may run on a different thread from the one polling in await.
         * Writing result or error before set(true) makes them visible once done reads true.
         */
        final AtomicBoolean done = new AtomicBoolean();
        R result;
        ApiError error;

        /**
         * Stores the result before raising the flag, so await never returns with the result still
         * unset.
         */
        void ok(R pResult) {
            result = pResult;
            done.set(true);
        }

        /**
         * Leaves result null, so a test that expects a failure reads error instead.
         */
        void fail(ApiError pError) {
            error = pError;
            done.set(true);
        }

        /** Runs the main looper until the callback has run. */
        Outcome<R> await() throws InterruptedException {
            // Ten-second deadline; past it the assertion fails with "no answer" instead of hanging
            // the run.
            final long lEnd = System.currentTimeMillis() + 10000;
            while (!done.get()) {
                assertTrue("no answer", System.currentTimeMillis() < lEnd);
                // The short sleep lets network work finish. Idling the paused main looper then
                // runs any callback posted to it, which would otherwise never execute.
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Returns itself so calls chain, as in await().ok().
            return this;
        }

        R ok() {
            // The message carries the HTTP code and text only when an error exists, so a failed
            // call names what the server said. assertNull then fails on any error.
            assertNull(error == null ? null : error.getHttpCode() + " " + error.getMessage(), error);
            // May be null even on success if the callback passed no result.
            return result;
        }
    }

    /**
     * Adapts an Outcome to ApiCallback. Success goes to ok and failure to fail; the client and
     * response arguments are ignored.
     */
    static <R> ApiCallback<R> callback(final Outcome<R> pOutcome) {
        return new ApiCallback<R>() {
            @Override
            public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, R pResult) {
                pOutcome.ok(pResult);
            }

            @Override
            public void onRequestFailed(JSONObject pReply, ApiError pError) {
                pOutcome.fail(pError);
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        // The application must be fetched first, because the client is obtained from it.
        app = (TXDApplication) RuntimeEnvironment.getApplication();
        // A fresh StubServer per test; TestSupport starts it and returns it.
        server = TestSupport.startServer(new StubServer());
        client = app.getIOrderClient();
        accessor = Accessor.getCurrent();
    }

    @After
    public void tearDown() {
        // Stops the server after each test so the next setUp can start a new one.
        server.stop();
    }

    private Outcome<LoginUserResponse> register(String pEmail, String pLoyaltyCard) throws Exception {
        // Fixed names and password; the login test reuses "secret1" and expects first name "Ada"
        // to come back in the profile.
        final Map<String, Object> lUser = new HashMap<>();
        lUser.put("first_name", "Ada");
        lUser.put("last_name", "Byron");
        lUser.put("email", pEmail);
        lUser.put("password", "secret1");
        lUser.put("loyalty_card", pLoyaltyCard);
        final Outcome<LoginUserResponse> lOutcome = new Outcome<>();
        // Runs the outcome through LoginUserCallback so the app's own success handling applies.
        client.onRegisterUser(lUser, null, new LoginUserCallback(app, true) {
            @Override
            public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, LoginUserResponse pResult) {
                // The super call runs before the outcome is marked done, so once await returns,
                // the sign-in state that later asserts read is in place. On failure super is not
                // called.
                super.onRequestResult(pClient, pResponse, pResult);
                lOutcome.ok(pResult);
            }

            @Override
            public void onRequestFailed(JSONObject pReply, ApiError pError) {
                lOutcome.fail(pError);
            }
        });
        // Returns the awaited outcome unchecked, so callers choose ok() for success or .error for
        // a refusal.
        return lOutcome.await();
    }

    /** A signed-in user whose loyalty card is verified, so that rewards can be redeemed. */
    private void signInWithVerifiedCard() throws Exception {
        // Registers with CARD, then verifies the same card with its PIN; ok() fails the test if
        // either call is refused.
        register("ada@example.com", CARD).ok();
        final Map<String, Object> lFields = new HashMap<>();
        lFields.put("loyalty_card", CARD);
        lFields.put("pin", "1234");
        final Outcome<JSONObject> lVerified = new Outcome<>();
        // The false flag is passed as is; the helper only needs the call to succeed.
        client.verifyLoyaltyCard(lFields, false, callback(lVerified));
        lVerified.await().ok();
    }

    private RewardItem reward(String pRewardId) throws Exception {
        // A new rewards request each time, so the balance read reflects the server's state after
        // earlier debits or credits.
        final Outcome<GetRewardslResponse> lRewards = new Outcome<>();
        client.execute(new GetRewardsRequest(accessor.getCurrentVenueId()), callback(lRewards));
        for (RewardItem lReward : lRewards.await().ok().getRewards()) {
            // Matches by reward id; a missing id throws AssertionError rather than returning null.
            if (lReward.getRewardId().equals(pRewardId)) {
                return lReward;
            }
        }
        throw new AssertionError("no reward " + pRewardId);
    }

    private DebitRewardsResponse debit(RewardItem pReward, String pTransactionId, int pQuantity) throws Exception {
        final Outcome<DebitRewardsResponse> lDebit = new Outcome<>();
        // A null transaction id lets the server assign one; tests then read it from the response
        // to pair the debit with the basket line and the credit.
        client.execute(new DebitRewardsRequest(accessor.getCurrentVenueId(), pReward, pTransactionId, pQuantity), callback(lDebit));
        return lDebit.await().ok();
    }

    private Outcome<CheckBasketResponse> checkBasket() throws Exception {
        final Outcome<CheckBasketResponse> lOutcome = new Outcome<>();
        // Sends the current basket for pricing. Whether it succeeds is left to the caller, which
        // lets the last basket check assert a refusal code.
        client.getBaskets(accessor.getCurrentVenueId(), accessor.getCurrentBasket(), new CheckBasketCallback() {
            @Override
            public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, CheckBasketResponse pResult) {
                lOutcome.ok(pResult);
            }

            @Override
            public void onRequestFailed(JSONObject pReply, ApiError pError) {
                lOutcome.fail(pError);
            }
        });
        return lOutcome.await();
    }

    /** Fish and chips (regular, 12.50) with mushy peas and curry sauce (+0.75) in the current basket. */
    private void addFishAndChips(Basket pBasket) {
        // The parent item is inserted first because the DAO insert gives it its id. Both choice
        // rows point to that id as their parent, and reading it before the insert would give null.
        final DaoSession lSession = accessor.getDaoSession();
        final BasketItem lFish = new BasketItem(null, pBasket.getId(), null, "102/2", null, 1, 1, 11L, 2, null, null, null, false, new Date());
        lSession.getBasketItemDao().insert(lFish);
        // Choices have no basket id of their own; they belong to the basket only through the
        // parent item.
        lSession.getBasketItemDao().insert(new BasketItem(null, null, lFish.getId(), "301/11", null, null, 1, null, 0, null, 0, 201L, true, new Date()));
        lSession.getBasketItemDao().insert(new BasketItem(null, null, lFish.getId(), "304/14", null, null, 1, null, 0, null, 1, 202L, false, new Date()));
    }

    /** Loads the current basket again, with what was stored for it. */
    private Basket reloadBasket() {
        // Both the accessor's cached basket and the session's entity cache are cleared. Without
        // this, getCurrentBasket could return the cached object without the rows, voucher or
        // reward added directly through the DAOs.
        accessor.clearCurrentBasket();
        accessor.getDaoSession().clear();
        return accessor.getCurrentBasket();
    }

    @Test
    public void checkBasketPricesItemsChoicesVoucherAndRewardAndRefusesAnUnknownItem() throws Exception {
        // A verified card is needed because this test redeems a reward.
        signInWithVerifiedCard();
        final Basket lBasket = accessor.getCurrentBasket();
        addFishAndChips(lBasket);

        final Outcome<DaoVoucher> lVoucher = new Outcome<>();
        // The voucher reply is stored as a DaoVoucher so the reloaded basket carries it and the
        // server prices it as a line.
        client.checkVoucher(accessor.getCurrentVenueId(), lBasket, "TAKE2", callback(lVoucher));
        accessor.getDaoSession().getDaoVoucherDao().insert(lVoucher.await().ok());

        // Debits one unit of reward 7001 with no transaction id; the server-assigned id is checked
        // later on the priced reward line.
        final DebitRewardsResponse lDebit = debit(reward("7001"), null, 1);
        final RewardItem lRedeemed = lDebit.getAddedReward();
        // The redeemed reward takes the debited quantity and the basket id, linking it to this
        // basket. insertOrReplace keeps a single row per reward key.
        lRedeemed.setQuantity(lDebit.getTotalAmountQuantity());
        lRedeemed.setBasketId(lBasket.getId());
        accessor.getDaoSession().getRewardItemDao().insertOrReplace(lRedeemed);

        // Reloads so the priced basket includes the fish, its two choices, the voucher and the
        // reward.
        reloadBasket();
        final CheckBasketResponse lPriced = checkBasket().ok();

        // 13.25 for the fish with its choices, less the 2.50 lemonade reward and the 2.00 voucher.
        assertEquals(8.75, accessor.getCurrentBasket().basketTotal, 0.001);
        assertNotNull(accessor.getCurrentBasket().basketResponseId);
        // Three lines: the item, the voucher and the reward. The two choices come back nested
        // under the item, not as lines of their own.
        assertEquals(3, lPriced.getBasketables().size());
        for (Basketable lLine : lPriced.getBasketables()) {
            if (lLine instanceof BasketItem) {
                final BasketItem lItem = (BasketItem) lLine;
                assertEquals("Fish and Chips", lItem.itemName);
                // 12.50 for the regular portion plus the 0.75 curry sauce gives 13.25. The peas
                // add nothing.
                assertEquals(13.25, lItem.tariffPrice, 0.001);
                assertEquals(2, lItem.getChildren().size());
                // The child at index 1 carries the 0.75 surcharge.
                assertEquals(0.75, lItem.getChildren().get(1).tariffPrice, 0.001);
            } else if (lLine instanceof DaoVoucher) {
                assertEquals(2.0, ((DaoVoucher) lLine).getAmount(), 0.001);
            } else {
                // The reward line is tied to the debit by its transaction id.
                assertEquals(lDebit.getTransactionId(), ((RewardItem) lLine).getTransactionId());
                assertEquals("Free Lemonade", ((RewardItem) lLine).getRewardName());
            }
        }

        // A reply whose forfeit amount is a JSON null is read all the same.
        final JSONObject lReply = new JSONObject().put("basketId", "B1").put("basketTotal", 8.75)
                .put("forfeitAmount", JSONObject.NULL).put("lines", new JSONArray());
        // interpret parses the reply locally without a request. A null forfeit amount must not
        // throw, and an empty lines array yields no basketables.
        assertTrue(new CheckBasketRequest(accessor.getCurrentVenueId(), lBasket).interpret(client, lReply).getBasketables().isEmpty());

        // A line the server does not know is refused with the "product unavailable" code.
        accessor.getDaoSession().getBasketItemDao().insert(
                new BasketItem(null, lBasket.getId(), null, "999/99", null, 1, 1, 11L, 2, null, null, null, false, new Date()));
        reloadBasket();
        // Reloading puts the new row into the basket sent for pricing.
        assertEquals(-216, checkBasket().error.getHttpCode());
    }

    @Test
    public void registerThenLoginSignsInAndAFieldErrorNamesTheField() throws Exception {
        // Registers with an empty loyalty card; this test needs no card.
        register("grace@example.com", "").ok();
        assertTrue(accessor.isSignedIn());
        assertEquals("grace@example.com", accessor.getPreferences().getEmailAddress());

        // Signed out, then in again with the e-mail and password.
        accessor.getPreferences().setXAuthToken(null);
        // Clearing the token is enough to read as signed out, so sign-in state follows the stored
        // token.
        assertFalse(accessor.isSignedIn());
        final Outcome<LoginUserResponse> lLogin = new Outcome<>();
        // Only success is overridden, so a refused login leaves the outcome open and await fails
        // with "no answer".
        client.onLoginUser(new JSONObject().put("email", "grace@example.com").put("password", "secret1"), new LoginUserCallback(app, true) {
            @Override
            public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, LoginUserResponse pResult) {
                super.onRequestResult(pClient, pResponse, pResult);
                lLogin.ok(pResult);
            }
        });
        lLogin.await();
        assertTrue(accessor.isSignedIn());
        // The profile stored at login carries the first name given at registration.
        assertEquals("Ada", accessor.getPreferences().getUserProfile().getString("first_name"));

        // The same e-mail again: the error carries the field it is about.
        final ApiError lError = register("grace@example.com", "").error;
        // Registering the same e-mail a second time is refused with -301.
        assertEquals(-301, lError.getHttpCode());
        // The first missing-field entry names the field under the key "Key".
        assertEquals("email", lError.getJsonArrayMissingFields().getJSONObject(0).getString("Key"));
    }

    @Test
    public void getCardsGivesNoCardsCodeUntilACardIsAdded() throws Exception {
        register("alan@example.com", "").ok();
        // The auth token saved by registration is passed to every card call.
        final String lToken = accessor.getPreferences().getXAuthToken();
        final Outcome<GetCardsResponse> lNone = new Outcome<>();
        // Only failure is overridden, because with no card yet the call is expected to fail.
        client.getCards(lToken, accessor.getCurrentVenueId(), new GetCardsCallback() {
            @Override
            public void onRequestFailed(JSONObject pReply, ApiError pError) {
                lNone.fail(pError);
            }
        });
        // Before any card is added, getCards fails with -968.
        assertEquals(-968, lNone.await().error.getHttpCode());

        // The card is tokenised at the gateway the Braintree token names, as the SDK does.
        final Outcome<JSONObject> lBraintree = new Outcome<>();
        // The token request is made on the singleton client with a lambda taking the error and
        // reply. It reports through whichever of the two is set.
        TXDIOrderClient.getInstance().requestBrainTreeToken(accessor.getCurrentVenueId(), (pError, pReply) -> {
            if (pError == null) {
                lBraintree.ok(pReply);
            } else {
                lBraintree.fail(pError);
            }
        });
        // The braintreeToken value is Base64 text for a JSON configuration. Once decoded, that
        // configuration gives the client API URL and the authorization fingerprint used below.
        final JSONObject lConfig = new JSONObject(new String(Base64.decode(lBraintree.await().ok().getString("braintreeToken"), Base64.DEFAULT), StandardCharsets.UTF_8));
        // Tokenises the card by posting it straight to that URL. The reply's creditCards array
        // carries the nonce.
        final JSONObject lTokenised = ApiRequest.post(lConfig.getString("clientApiUrl") + "/v1/payment_methods/credit_cards", new JSONObject()
                .put("authorizationFingerprint", lConfig.getString("authorizationFingerprint"))
                .put("creditCard", new JSONObject().put("number", "4111111111111111").put("expirationMonth", "12").put("expirationYear", "2030")
                        .put("cvv", "123").put("billingAddress", new JSONObject().put("postalCode", "TN23 1AA"))));
        final Outcome<JSONObject> lAdded = new Outcome<>();
        // The nonce, not the card number, is what addCard sends to the server.
        client.addCard(lToken, accessor.getCurrentVenueId(), lTokenised.getJSONArray("creditCards").getJSONObject(0).getString("nonce"), callback(lAdded));
        lAdded.await().ok();

        final Outcome<GetCardsResponse> lCards = new Outcome<>();
        // Only success is overridden; the card has just been added, so a failure should not occur
        // here.
        client.getCards(lToken, accessor.getCurrentVenueId(), new GetCardsCallback() {
            @Override
            public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, GetCardsResponse pResult) {
                lCards.ok(pResult);
            }
        });
        assertEquals(1, lCards.await().result.getVaultedCards().size());
        // The reported type and last four digits come from the tokenised number, whose last four
        // are 1111.
        assertEquals("Visa", lCards.result.getVaultedCards().get(0).getCardType());
        assertEquals("1111", lCards.result.getVaultedCards().get(0).getLastFourDigits());
    }

    private Outcome<CreditRewardsResponse> credit(RewardItem pReward, int pQuantity) throws Exception {
        final Outcome<CreditRewardsResponse> lOutcome = new Outcome<>();
        // Returns the raw outcome so the test can check a repeated credit's error code.
        client.creditRewards(accessor.getCurrentVenueId(), pReward, pQuantity, new CreditRewardsCallback() {
            @Override
            public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, CreditRewardsResponse pResult) {
                lOutcome.ok(pResult);
            }

            @Override
            public void onRequestFailed(JSONObject pReply, ApiError pError) {
                lOutcome.fail(pError);
            }
        });
        return lOutcome.await();
    }

    @Test
    public void rewardDebitThenCreditGivesTheBalanceBack() throws Exception {
        signInWithVerifiedCard();
        // The reward starts with a balance of 3.
        assertEquals(3.0, reward("7001").getBalance(), 0.001);

        final DebitRewardsResponse lDebit = debit(reward("7001"), null, 2);
        // The debited quantity is reported back as 2.
        assertEquals(2, lDebit.getTotalAmountQuantity());
        assertEquals(lDebit.getTransactionId(), lDebit.getAddedReward().getTransactionId());
        // 3 minus the 2 just debited leaves 1.
        assertEquals(1.0, reward("7001").getBalance(), 0.001);

        // Crediting the added reward with the same quantity restores 1 + 2 = 3.
        credit(lDebit.getAddedReward(), 2).ok();
        assertEquals(3.0, reward("7001").getBalance(), 0.001);
        // Nothing is left in the transaction: the basket counts this answer as done.
        assertEquals(-421, credit(lDebit.getAddedReward(), 2).error.getHttpCode());
    }

    @Test
    public void paymentWithANonceRecordsTheOrder() throws Exception {
        // No loyalty card is needed; this basket has no voucher or reward.
        register("joan@example.com", "").ok();
        addFishAndChips(accessor.getCurrentBasket());
        reloadBasket();
        // Pricing first sets basketResponseId on the stored basket, which the payment call then
        // sends.
        checkBasket().ok();
        // Vaults a card directly on the server and returns its token, skipping the add-card flow.
        final String lCard = server.saveCard("joan@example.com", "4111111111111111", 12, 2030);

        final Outcome<String> lNonce = new Outcome<>();
        // Only success is overridden; the nonce is read inline when the payment call is built.
        client.getNonceFromVaultedToken(lCard, new GetNonceFromVaultedTokenCallback() {
            @Override
            public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, String pResult) {
                lNonce.ok(pResult);
            }
        });
        final Basket lBasket = accessor.getCurrentBasket();
        final Outcome<BrainTreePaymentResponse> lPaid = new Outcome<>();
        // Arguments are the ordering mode, venue, sales area, priced basket id, a null argument,
        // table "5", the nonce, an empty JSON string and the card type.
        client.onMakeBrainTreePayment(Basket.EOrderingMode.ORDER_AND_PAY, accessor.getCurrentVenueId(), accessor.getCurrentSalesArea().getId(),
                lBasket.basketResponseId, null, "5", lNonce.await().result, "{}", "Visa", new BrainTreePaymentCallback() {
                    @Override
                    public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, BrainTreePaymentResponse pResult) {
                        lPaid.ok(pResult);
                    }

                    @Override
                    public void onRequestFailed(JSONObject pReply, ApiError pError) {
                        lPaid.fail(pError);
                    }
                });
        final BrainTreePaymentResponse lPayment = lPaid.await().ok();
        assertFalse(lPayment.isSuccess());
        assertNotNull(lPayment.getAccountNumber());

        final Outcome<JSONObject> lOrders = new Outcome<>();
        client.getUserOrders(callback(lOrders));
        // The first entry of the user's orders is parsed into an order Basket.
        final Basket lOrder = Basket.createOrderBasket(lOrders.await().ok().getJSONArray("orders").getJSONObject(0));
        // The order is matched to the payment by its unique reference.
        assertEquals(lPayment.getUniqueReference(), lOrder.moaOrderIdentifier);
        // No voucher or reward here, so the total is 12.50 + 0.75 = 13.25.
        assertEquals(13.25, lOrder.basketTotal, 0.001);
        // The table number sent with the payment is stored on the order.
        assertEquals("5", lOrder.getTableNumber());
    }

    @Test
    public void noServerGivesTheNoConnectionError() throws Exception {
        // Stops the server before any request, so the call cannot connect.
        server.stop();
        final Outcome<JSONObject> lOutcome = new Outcome<>();
        // The lambda records every answer as a failure, since no reply can arrive.
        TXDIOrderClient.getInstance().requestBrainTreeToken(accessor.getCurrentVenueId(), (pError, pReply) -> lOutcome.fail(pError));
        final ApiError lError = lOutcome.await().error;
        // The error must be the APIError subtype, not just ApiError.
        assertTrue(lError instanceof APIError);
        // Titles are compared because the factory builds a new error each time.
        assertEquals(APIError.noInternetConnectionError().getTitle(), lError.getTitle());
    }
}
