/*
 * Copies each call's parameters, adds the stored auth token unless the call set its own, and POSTs
 * them as JSON to the style's API base URL plus the method name on a two-thread daemon pool. The
 * reply or transport error is posted to the main looper, where onReply calls exactly one of the
 * callback's two methods. Calls without a request class go through call, which wraps a method
 * name, a parameter map and a Reader in an anonymous ApiRequest.Obj. Payment calls share parameter
 * builders that read the current basket and stored e-mail when the call is made.
 */
package com.ixvonor.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.callback.BrainTreePaymentCallback;
import com.ixvonor.api.callback.CheckBasketCallback;
import com.ixvonor.api.callback.CreditRewardsCallback;
import com.ixvonor.api.callback.GetCardsCallback;
import com.ixvonor.api.callback.GetNonceFromVaultedTokenCallback;
import com.ixvonor.api.callback.GetSignUpConfigCallback;
import com.ixvonor.api.callback.LoginUserCallback;
import com.ixvonor.api.callback.RemoveCardCallback;
import com.ixvonor.api.request.ApiRequest;
import com.ixvonor.api.request.CheckBasketRequest;
import com.ixvonor.api.request.CheckVoucherRequest;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.BrainTreePaymentResponse;
import com.ixvonor.api.response.CreditRewardsResponse;
import com.ixvonor.api.response.GetCardsResponse;
import com.ixvonor.api.response.LoginUserResponse;
import com.ixvonor.data.Basket;
import com.ixvonor.data.DaoVaultedCard;
import com.ixvonor.data.DaoVoucher;
import com.ixvonor.data.RewardItem;
import com.obtavo.APIError;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client of its ordering API. Each call POSTs its parameters (plus the auth token when
 * the user has one) to the base URL of the settings plus the method name, on a worker thread; the
 * reply is checked, read by the request and handed to the callback on the main thread.
 *
 * @param <T> the concrete client type
 */
public class iOrderClient<T> {

    private static final String TAG = "TXD/API";
    /**
     * A request that already holds this key keeps its own value in send, as getCards and addCard
     * do when given a token.
     */
    private static final String KEY_AUTH_TOKEN = "authToken";

    /**
     * Only two requests run at a time, so a third one waits in the executor's queue. Daemon
     * threads do not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, pRunnable -> {
        final Thread lThread = new Thread(pRunnable, "iOrderClient");
        lThread.setDaemon(true);
        return lThread;
    });

    /** How a call without its own request class reads its reply. */
    interface Reader<R> {
        /**
         * A JSONException thrown here is caught in onReply and reported as the unreadable-reply
         * error.
         */
        R read(JSONObject pReply) throws JSONException;
    }

    /**
     * Hands on the reply unchanged, for callers that parse it themselves.
     */
    private static final Reader<JSONObject> REPLY = pReply -> pReply;

    /**
     * A missing "success" reads as false, and a missing "accountNumber" or "uniqueReference" reads
     * as null, so this reader itself never throws.
     */
    private static final Reader<BrainTreePaymentResponse> PAYMENT = pReply -> new BrainTreePaymentResponse(
            pReply.optBoolean("success"), pReply.optString("accountNumber", null), pReply.optString("uniqueReference", null));

    /**
     * True only for a non-null, non-empty string, so a string of spaces counts as valid.
     */
    public static boolean isValidEntity(final String pValue) {
        return pValue != null && !pValue.isEmpty();
    }

    /**
     * Runs any request; its result or error comes to the callback on the main thread.
     */
    public <R> void execute(final ApiRequest.Obj<R, ? super iOrderClient<T>> pRequest, final ApiCallback<R> pCallback) throws JSONException {
        // Returns as soon as the request is queued. Failures in reading or parsing the reply
        // arrive later through onRequestFailed.
        send(pRequest, pCallback);
    }

    <R> void send(final ApiRequest.Obj<R, ? super iOrderClient<T>> pRequest, final ApiCallback<R> pCallback) {
        // Copies the map so that adding the token never changes the request's own parameters.
        final Map<String, Object> lParameters = new HashMap<>(pRequest.getParameters());
        final String lAuthToken = Accessor.getCurrent().getPreferences().getXAuthToken();
        // Example: getCards with a null token has that token dropped by params, so the stored
        // token is added here instead. If no token is stored, or it is empty, none is sent.
        if (!lParameters.containsKey(KEY_AUTH_TOKEN) && isValidEntity(lAuthToken)) {
            lParameters.put(KEY_AUTH_TOKEN, lAuthToken);
        }
        // Body, token and URL are fixed here on the calling thread, so changing the token or base
        // URL later does not affect a call already queued.
        final JSONObject lBody = new JSONObject(lParameters);
        // Plain concatenation: the method name is appended straight after the base URL, with
        // nothing added between them.
        final String lUrl = StyleHelper.getInstance().getApiBaseUrl() + pRequest.getMethod();

        EXECUTOR.execute(() -> {
            JSONObject lReply = null;
            ApiError lError = null;
            try {
                // Blocks this worker thread. HTTP error statuses that have a body still come back
                // as a parsed reply, so only transport failures, bodiless error statuses and
                // non-JSON bodies reach the catches.
                lReply = ApiRequest.post(lUrl, lBody);
            } catch (IOException e) {
                Log.w(TAG, pRequest.getMethod() + " failed: " + e);
                // Every IOException, including a timeout or an error status without a body, is
                // reported as the same connection error.
                lError = APIError.noInternetConnectionError();
            } catch (JSONException e) {
                Log.w(TAG, pRequest.getMethod() + " gave no JSON: " + e.getMessage());
                // A body that is not a JSON object becomes the unreadable-reply error.
                lError = unreadableReply();
            }
            // These final copies exist because the lambda below cannot capture lReply and lError,
            // which are reassigned.
            final JSONObject fReply = lReply;
            final ApiError fError = lError;
            // Because of this post, the callback always runs on the main thread, whatever thread
            // called send.
            new Handler(Looper.getMainLooper()).post(() -> onReply(pRequest, fReply, fError, pCallback));
        });
    }

    private <R> void onReply(final ApiRequest.Obj<R, ? super iOrderClient<T>> pRequest, final JSONObject pReply, final ApiError pTransportError, final ApiCallback<R> pCallback) {
        // Order of precedence: transport error, then a server "error" object, then the request's
        // getError. The reply is interpreted only when none of these applies.
        ApiError lError = pTransportError;
        R lResult = null;
        if (lError == null) {
            try {
                // pReply is non-null here, since without a transport error post returned a parsed
                // object.
                final JSONObject lServerError = pReply.optJSONObject("error");
                // With the default getError, a reply lacking "response" throws a JSONException and
                // is caught below as unreadable. "ok" passes in any letter case.
                lError = lServerError != null ? new ApiError(lServerError) : pRequest.getError(pReply);
                if (lError == null) {
                    lResult = pRequest.interpret(this, pReply);
                }
            } catch (JSONException e) {
                Log.w(TAG, pRequest.getMethod() + " reply not understood: " + e.getMessage());
                // Example: getCards on a reply without a "cards" array throws inside interpret and
                // reaches the callback as this failure instead of an exception.
                lError = unreadableReply();
            }
        }
        if (lError != null) {
            // pReply is null here when the failure happened in transport.
            pCallback.onRequestFailed(pReply, lError);
        } else {
            // lResult can be null only if interpret itself returned null.
            pCallback.onRequestResult(this, new ApiResponse(pRequest.getMethod(), pReply), lResult);
        }
    }

    private static ApiError unreadableReply() {
        // Builds a new copy on each call, with "This screen" filling the message's %s.
        return APIErrorHandler.formatApiError(APIErrorHandler.API_ERROR_MAP.get(APIErrorHandler.UNREADABLE_REPLY), "This screen");
    }

    /** Runs a call that has no request class of its own. */
    <R> void call(final String pMethod, final Map<String, Object> pParameters, final Reader<R> pReader, final ApiCallback<R> pCallback) {
        // Typing the request for iOrderClient<?> lets any client subclass send it. Because it
        // keeps the default getError, every call made this way needs "response":"OK" in its reply.
        send(new ApiRequest.Obj<R, iOrderClient<?>>(pParameters) {
            @Override
            public String getMethod() {
                return pMethod;
            }

            @Override
            public R interpret(final iOrderClient<?> pClient, final JSONObject pReply) throws JSONException {
                // The client argument is ignored, and the Reader sees only the reply.
                return pReader.read(pReply);
            }
        }, pCallback);
    }

    /** Key, value, key, value...; null values are left out. */
    static Map<String, Object> params(final Object... pKeyValues) {
        // Keys must be Strings at even positions. Example: params("siteId", 5L, "type", null)
        // gives {siteId=5}.
        final Map<String, Object> lParameters = new HashMap<>();
        for (int i = 0; i < pKeyValues.length; i += 2) {
            // Skipping nulls leaves absent optional fields out of the JSON body entirely. A
            // repeated key overwrites the earlier value.
            if (pKeyValues[i + 1] != null) {
                lParameters.put((String) pKeyValues[i], pKeyValues[i + 1]);
            }
        }
        return lParameters;
    }

    public void getBaskets(final long pVenueId, final Basket pBasket, final CheckBasketCallback pCallback) throws JSONException {
        // Relies on CheckBasketRequest's own method name and reply parsing rather than on call.
        send(new CheckBasketRequest(pVenueId, pBasket), pCallback);
    }

    public void creditRewards(final long pVenueId, final RewardItem pReward, final int pQuantity, final CreditRewardsCallback pCallback) throws JSONException {
        // The reply body is not read: a success yields an empty CreditRewardsResponse. A null
        // type, rewardId or transactionId is left out of the request.
        call("creditLoyaltySiteReward", params("siteId", pVenueId, "type", pReward.getType(), "rewardId", pReward.getRewardId(),
                "transactionId", pReward.getTransactionId(), "quantity", pQuantity), pReply -> new CreditRewardsResponse(), pCallback);
    }

    public void getCards(final String pXAuthToken, final long pVenueId, final GetCardsCallback pCallback) throws JSONException {
        // A given token is sent as authToken and overrides the stored one in send. A null one is
        // dropped, so the stored token is used instead.
        call("getCards", params(KEY_AUTH_TOKEN, pXAuthToken, "siteId", pVenueId), pReply -> {
            final List<DaoVaultedCard> lCards = new ArrayList<>();
            // A card without "token" makes the whole reply fail as unreadable. The other fields
            // default to "" or false when missing.
            for (final JSONObject lJson : Util.arrayJSONToList(pReply.getJSONArray("cards"))) {
                final DaoVaultedCard lCard = new DaoVaultedCard();
                lCard.setToken(lJson.getString("token"));
                lCard.setCardType(lJson.optString("cardType"));
                lCard.setLastFourDigits(lJson.optString("lastFourDigits"));
                lCard.setIsExpired(lJson.optBoolean("isExpired"));
                lCards.add(lCard);
            }
            return new GetCardsResponse(lCards);
        }, pCallback);
    }

    public void removeCard(final String pCardToken, final long pVenueId, final RemoveCardCallback pCallback) throws JSONException {
        // A missing "success" reads as false and a missing "message" as "", so this reader never
        // fails.
        call("removeCard", params("token", pCardToken, "siteId", pVenueId),
                pReply -> new Pair<>(pReply.optBoolean("success"), pReply.optString("message")), pCallback);
    }

    public void getNonceFromVaultedToken(final String pVaultedToken, final GetNonceFromVaultedTokenCallback pCallback) throws JSONException {
        // A reply without "nonce" fails as unreadable rather than giving a null nonce.
        call("getNonceFromVaultedToken", params("token", pVaultedToken), pReply -> pReply.getString("nonce"), pCallback);
    }

    /** A zero-total order: nothing to charge. */
    public void onMakeBrainTreePayment(final Basket.EOrderingMode pMode, final long pVenueId, final long pSalesAreaId, final String pBasketId,
                                       final String pTimeSlot, final String pTableNumber, final BrainTreePaymentCallback pCallback) throws JSONException {
        // Uses the same endpoint as the card payments below, differing only in sending no nonce or
        // vaultedToken.
        call("makeBrainTreePayment", orderPayment(pMode, pVenueId, pSalesAreaId, pBasketId, pTimeSlot, pTableNumber), PAYMENT, pCallback);
    }

    public void onMakeBrainTreePayment(final Basket.EOrderingMode pMode, final long pVenueId, final long pSalesAreaId, final String pBasketId,
                                       final String pTimeSlot, final String pTableNumber, final String pNonce, final String pDeviceData,
                                       final String pPaymentTypeLabel, final BrainTreePaymentCallback pCallback) throws JSONException {
        final Map<String, Object> lParameters = orderPayment(pMode, pVenueId, pSalesAreaId, pBasketId, pTimeSlot, pTableNumber);
        // Nonce, deviceData and paymentType are added after the order fields, and any that are
        // null are left out of the request.
        lParameters.putAll(params("nonce", pNonce, "deviceData", pDeviceData, "paymentType", pPaymentTypeLabel));
        call("makeBrainTreePayment", lParameters, PAYMENT, pCallback);
    }

    /** Pays with a card saved in the user's vault; in pay-my-bill mode towards the open account, as onMakeBrainTreePayMyBillPayment. */
    public void onMakeBrainTreePayment(final Basket.EOrderingMode pMode, final long pVenueId, final long pSalesAreaId, final String pBasketId,
                                       final String pTimeSlot, final String pTableNumber, final String pDeviceData, final DaoVaultedCard pCard,
                                       final BrainTreePaymentCallback pCallback) throws JSONException {
        // Only PAY_MY_BILL switches to the bill endpoint, and it ignores pBasketId, pTimeSlot and
        // pTableNumber. Every other mode pays the basket as an order.
        final boolean lBill = pMode == Basket.EOrderingMode.PAY_MY_BILL;
        final Map<String, Object> lParameters = lBill ? billPayment(pMode, pVenueId, pSalesAreaId)
                : orderPayment(pMode, pVenueId, pSalesAreaId, pBasketId, pTimeSlot, pTableNumber);
        // The saved card's token is sent as vaultedToken, and no nonce is sent on this path.
        lParameters.putAll(params("deviceData", pDeviceData, "vaultedToken", pCard.getToken()));
        call(lBill ? "makeBrainTreePayMyBillPayment" : "makeBrainTreePayment", lParameters, PAYMENT, pCallback);
    }

    /** Pays the current basket's amount and tip towards the open account in basket.accountNumber. */
    public void onMakeBrainTreePayMyBillPayment(final Basket.EOrderingMode pMode, final long pVenueId, final Long pSalesAreaId, final String pNonce,
                                                final String pDeviceData, final String pPaymentTypeLabel, final BrainTreePaymentCallback pCallback) throws JSONException {
        // pSalesAreaId is boxed, so a null value leaves salesAreaId out of the request.
        final Map<String, Object> lParameters = billPayment(pMode, pVenueId, pSalesAreaId);
        lParameters.putAll(params("nonce", pNonce, "deviceData", pDeviceData, "paymentType", pPaymentTypeLabel));
        call("makeBrainTreePayMyBillPayment", lParameters, PAYMENT, pCallback);
    }

    private static Map<String, Object> billPayment(final Basket.EOrderingMode pMode, final long pVenueId, final Long pSalesAreaId) {
        final Basket lBasket = Accessor.getCurrent().getCurrentBasket();
        final Map<String, Object> lParameters = payment(pMode, pVenueId, pSalesAreaId);
        // accountNumber and basketAmount are read from the current basket at call time, and
        // null-valued fields are left out.
        lParameters.putAll(params("accountNumber", lBasket.accountNumber, "amount", lBasket.basketAmount));
        return lParameters;
    }

    private static Map<String, Object> orderPayment(final Basket.EOrderingMode pMode, final long pVenueId, final long pSalesAreaId,
                                                    final String pBasketId, final String pTimeSlot, final String pTableNumber) {
        final Map<String, Object> lParameters = payment(pMode, pVenueId, pSalesAreaId);
        // A null basket id, time slot or table number is simply not sent.
        lParameters.putAll(params("basketId", pBasketId, "timeslot", pTimeSlot, "tableNumber", pTableNumber));
        return lParameters;
    }

    /** What every payment sends: the order type, venue, sales area, tip, total and the e-mail to confirm to. */
    private static Map<String, Object> payment(final Basket.EOrderingMode pMode, final long pVenueId, final Long pSalesAreaId) {
        final Basket lBasket = Accessor.getCurrent().getCurrentBasket();
        // serviceId comes from the mode's id. The basket's tip and grandTotal are read now, and a
        // null stored e-mail is left out.
        return params("serviceId", pMode.getId(), "siteId", pVenueId, "salesAreaId", pSalesAreaId, "tip", lBasket.tip,
                "grandTotal", lBasket.grandTotal, "email", Accessor.getCurrent().getPreferences().getEmailAddress());
    }

    public void getSignUpConfig(final GetSignUpConfigCallback pCallback) throws JSONException {
        // Sends only the stored auth token that send adds. GetSignUpConfigCallback stores the raw
        // reply.
        call("getSignUpConfig", params(), REPLY, pCallback);
    }

    /** Logs in with a Facebook user ({id, email, firstName, ...}) or with {email, password}. */
    public void onLoginUser(final JSONObject pUser, final LoginUserCallback pCallback) throws JSONException {
        final Map<String, Object> lParameters = new HashMap<>();
        // Each key of pUser becomes a top-level parameter, so a user object carrying authToken
        // overrides the stored token. JSONObject.NULL values are copied as they are, unlike nulls
        // passed through params.
        for (final Iterator<String> lKeys = pUser.keys(); lKeys.hasNext(); ) {
            final String lKey = lKeys.next();
            lParameters.put(lKey, pUser.get(lKey));
        }
        // LoginUserResponse::new reads the reply, and LoginUserCallback then stores whatever
        // token, profile and loyalty code it finds.
        call("loginUser", lParameters, LoginUserResponse::new, pCallback);
    }

    public void onRegisterUser(final Map<String, Object> pUser, final String pFacebookUserId, final LoginUserCallback pCallback) throws JSONException {
        // An empty Facebook id becomes null, so facebook_user_id is left out. The user map is sent
        // nested under "user".
        call("registerUser", params("user", pUser, "facebook_user_id", isValidEntity(pFacebookUserId) ? pFacebookUserId : null),
                LoginUserResponse::new, pCallback);
    }

    public void onUpdateUser(final Map<String, Object> pUser, final LoginUserCallback pCallback) throws JSONException {
        // Reply handling is the same as for login. Pass a LoginUserCallback built with pIsSignIn
        // false so that no sign-in event is posted.
        call("updateUser", params("user", pUser), LoginUserResponse::new, pCallback);
    }

    /** Checks a voucher code for the basket; the result is a new, unsaved voucher of that basket. */
    public void checkVoucher(final long pVenueId, final Basket pBasket, final String pVoucherCode, final ApiCallback<DaoVoucher> pCallback) throws JSONException {
        // Relies on CheckVoucherRequest to build the DaoVoucher result from the reply.
        send(new CheckVoucherRequest(pVenueId, pBasket, pVoucherCode), pCallback);
    }

    public void voidVoucher(final long pVenueId, final DaoVoucher pVoucher, final ApiCallback<JSONObject> pCallback) throws JSONException {
        // The voucher is identified only by its code, and a null code is left out of the request.
        call("voidVoucher", params("siteId", pVenueId, "voucherCode", pVoucher.getVoucherCode()), REPLY, pCallback);
    }

    public void getTimeslots(final long pVenueId, final long pSalesAreaId, final ApiCallback<JSONObject> pCallback) throws JSONException {
        call("getTimeslots", params("siteId", pVenueId, "salesAreaId", pSalesAreaId), REPLY, pCallback);
    }

    public void verifyLoyaltyCard(final Map<String, Object> pFields, final boolean pIsSelfLinking, final ApiCallback<JSONObject> pCallback) throws JSONException {
        // Copies pFields so the caller's map stays unchanged. An isSelfLinking already in pFields
        // is overwritten by pIsSelfLinking.
        final Map<String, Object> lParameters = new HashMap<>(pFields);
        lParameters.put("isSelfLinking", pIsSelfLinking);
        call("verifyLoyaltyCard", lParameters, REPLY, pCallback);
    }

    public void resetLoyaltyPin(final String pCardNumber, final ApiCallback<JSONObject> pCallback) throws JSONException {
        // The card number goes under the snake_case key "loyalty_card".
        call("resetLoyaltyPin", params("loyalty_card", pCardNumber), REPLY, pCallback);
    }

    public void getOpenAccount(final long pVenueId, final int pTableNumber, final ApiCallback<JSONObject> pCallback) throws JSONException {
        // The table number is sent as a number here, whereas the payment calls send it as a
        // String.
        call("getOpenAccount", params("siteId", pVenueId, "tableNumber", pTableNumber), REPLY, pCallback);
    }

    public void retrieveBill(final long pVenueId, final long pAccountId, final ApiCallback<JSONObject> pCallback) throws JSONException {
        // Identifies the bill by site and account id, and hands back the raw reply.
        call("retrieveBill", params("siteId", pVenueId, "accountId", pAccountId), REPLY, pCallback);
    }

    public void getUserOrders(final ApiCallback<JSONObject> pCallback) throws JSONException {
        // Only the stored auth token, added by send, goes with this call.
        call("getUserOrders", params(), REPLY, pCallback);
    }

    /** Saves the card behind a nonce in the user's vault; the reply's "card" is the saved card. */
    public void addCard(final String pXAuthToken, final long pVenueId, final String pNonce, final ApiCallback<JSONObject> pCallback) throws JSONException {
        // As in getCards, a given pXAuthToken overrides the stored token, and a null one falls
        // back to it.
        call("addCard", params(KEY_AUTH_TOKEN, pXAuthToken, "siteId", pVenueId, "nonce", pNonce), REPLY, pCallback);
    }
}
