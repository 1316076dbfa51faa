/*
 * Takes a card on its own screen, turns it into a Braintree nonce and either stores it or pays the
 * current basket or bill with it. onCreate reads the card configuration from the intent extras and
 * sets up the form, the progress dialog and the BraintreeFragment, and starts collecting device
 * data in the background. On submit the path runs onSubmitCard, then tokenisation, then
 * onCardTokenised with optional 3-D Secure through onPaymentMethodNonceCreated, then onNonceReady
 * with optional vaulting, then onPay and mPaymentCallback. The progress dialog stays up from
 * submit until a result or error arrives, and onSubmitCard uses it to refuse a second submit
 * meanwhile. Errors from the fragment come back through onError.
 */
package com.ixvonor.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.ThreeDSecure;
import com.braintreepayments.api.dropin.utils.PaymentMethodType;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCallback;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.interfaces.ThreeDSecureLookupListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.CardNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.ThreeDSecureInfo;
import com.braintreepayments.api.models.ThreeDSecureLookup;
import com.braintreepayments.api.models.ThreeDSecureRequest;
import com.braintreepayments.cardform.utils.CardType;
import com.braintreepayments.cardform.view.CardForm;
import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.callback.BrainTreePaymentCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.BrainTreePaymentResponse;
import com.ixvonor.utilities.RootDialogHandler;
import com.obtavo.APIError;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.VenueActivity;
import com.obtavo.txdvenues.WebPaymentActivity;
import com.obtavo.txdvenues.fragments.user.UserOrdersFragment;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.txdvenues.views.TXDAlertDialogBuilder;
import com.alnomex.basketSession.BasketSession;
import com.alnomex.basketSession.BasketSessionListener;
import com.alnomex.carvery.CarveryDialog;
import com.alnomex.carvery.CarveryHelper;
import com.alnomex.logs.FirebaseAnalyticsLogs;
import com.alnomex.logs.LoyaltyLogsType;
import com.ixvonor.data.Basket;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The card screen (request 712 of BottomSheetPaymentFragment.openCardDetailsActivity): takes and
 * tokenises a card, runs 3-D Secure when configured, vaults it when asked and pays with the nonce,
 * as the payment sheet is gone by then. With INTENTKEY_USER_VAULT_CARD_ONLY it only stores the card.
 */
public class IOrderCardDetailsActivity extends BaseActivity implements PaymentMethodNonceCreatedListener,
        BraintreeErrorListener, BasketSessionListener {

    /**
     * Used two ways: compared with a payment failure's HTTP code, and returned to the caller as
     * this activity's result when the user picks Edit Basket.
     */
    public static final int RESULT_EDIT_BASKET = -212;
    /**
     * Saving is offered only while the user has fewer vaulted cards than this. With 4 stored, 4 <
     * 5 and the save box shows; with 5 it is hidden.
     */
    private static final int MAX_VAULTED_CARDS = 5;

    /**
     * Registered in onCreate, resumed in onStart, paused in onStop and unregistered in onDestroy,
     * so sessionExpired can only arrive while this screen exists.
     */
    private final BasketSession mBasketSession = new BasketSession();
    /**
     * Stays null when creation fails in onCreate, and onSubmitCard then does nothing.
     */
    private BraintreeFragment mBraintreeFragment;
    private CardForm mCardForm;
    private ProgressDialog mProgressDialog;
    /**
     * Filled asynchronously by DataCollector and null until it answers; onPay refuses to pay while
     * it is still null.
     */
    private String mDeviceData;
    private boolean mChallengeCvv;
    private boolean mChallengePostcode;
    private boolean mUse3DSecure;
    private boolean mVaultCardOnly;
    /**
     * Card type names the venue takes; null means no restriction, since onSubmitCard only checks a
     * non-null list.
     */
    private List<String> mSupportedCardTypes;

    /**
     * The drop-in type of a card type name as Braintree gives it ("Visa", "American Express"...);
     * UNKNOWN for any other name.
     */
    public static PaymentMethodType getPaymentMethodTypeFor(String pCardType) {
        return PaymentMethodType.forType(pCardType);
    }

    /**
     * The 3-D Secure request for a card nonce. Without an amount, the current basket's grand total
     * is verified.
     */
    public static ThreeDSecureRequest threeDSecureRequest(String pNonce, String pAmount) {
        return new ThreeDSecureRequest()
                .nonce(pNonce)
                .amount(pAmount != null ? pAmount : getGrandTotalAmount());
    }

    private static String getGrandTotalAmount() {
        Double lGrandTotal = Accessor.getCurrent().getCurrentBasket().grandTotal;
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, so a
        // total of 12.5 becomes "12.50" and not "12,50". A basket without a total gives a null
        // amount.
        return lGrandTotal == null ? null : String.format(Locale.ENGLISH, "%.2f", lGrandTotal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iorder_card_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setBarTitle("Card Details");

        Intent lIntent = getIntent();
        // Each extra defaults to false when absent, so the CVV, postcode, 3-D Secure and
        // store-only modes are all off unless the caller asks for them.
        mChallengeCvv = lIntent.getBooleanExtra("INTENTKEY_CARDCONFIG_CHALLENGECVV", false);
        mChallengePostcode = lIntent.getBooleanExtra("INTENTKEY_CARDCONFIG_CHALLENGEPOSTCODE", false);
        mUse3DSecure = lIntent.getBooleanExtra("INTENTKEY_CARDCONFIG_USE3DSECURE", false);
        mVaultCardOnly = lIntent.getBooleanExtra("INTENTKEY_USER_VAULT_CARD_ONLY", false);
        mSupportedCardTypes = lIntent.getStringArrayListExtra("INTENTKEY_BRAINTREE_SUPPORTED_CARD_TYPES");
        // Saving is offered to a verified user with room for one more card.
        boolean lCanSaveCard = !mVaultCardOnly && !lIntent.getBooleanExtra("INTENTKEY_HIDE_SAVE_CARD", true)
                && lIntent.getIntExtra("INTENTKEY_USER_NUM_VAULTED_CARDS", 0) < MAX_VAULTED_CARDS;

        mCardForm = findViewById(R.id.card_form);
        // The form's required fields match what onSubmitCard later copies into the CardBuilder:
        // CVV and postcode are asked for only when they will be sent.
        mCardForm.cardRequired(true)
                .expirationRequired(true)
                .cvvRequired(mChallengeCvv)
                .postalCodeRequired(mChallengePostcode)
                .saveCardCheckBoxVisible(lCanSaveCard)
                .saveCardCheckBoxChecked(lCanSaveCard && lIntent.getBooleanExtra("INTENTKEY_ENABLE_VAULTEDPAYMENTS_ON_LOAD", false))
                .setup(this);

        Button lSubmitButton = findViewById(R.id.btn_card_submit);
        StyleHelper.getInstance().setStyledButton(lSubmitButton);
        // The Pay label is only set when a grand total exists; otherwise the button keeps its
        // layout text.
        if (mVaultCardOnly) {
            lSubmitButton.setText("Save Card");
        } else if (Accessor.getCurrent().getCurrentBasket().grandTotal != null) {
            // The total is formatted as currency in the venue's locale, not the device's.
            lSubmitButton.setText("Pay " + NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale())
                    .format(Accessor.getCurrent().getCurrentBasket().grandTotal));
        }
        lSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitCard();
            }
        });

        mProgressDialog = new ProgressDialog(this);
        StyleHelper.getInstance().setStyledProgressDialog(this, mProgressDialog);
        mProgressDialog.setTitle(mVaultCardOnly ? "Saving Card" : "Verifying Payment");
        // Not cancellable, so it can only be closed from code; while it shows, onSubmitCard
        // ignores taps.
        mProgressDialog.setCancelable(false);

        mBasketSession.register(this);

        try {
            // The token from the intent authorises the fragment, and this activity is registered
            // as its nonce and error listener through the interfaces it implements.
            mBraintreeFragment = BraintreeFragment.newInstance(this, lIntent.getStringExtra("INTENTKEY_BRAINTREE_TOKEN"));
        } catch (InvalidArgumentException e) {
            // The return leaves mBraintreeFragment null, so device data is never collected and
            // submitting does nothing.
            showErrorDialog(this, "Unable to process payment", "Unfortunately your payment cannot be processed at this time. Please try again. (B500)", true);
            return;
        }
        // Runs before any submit so the data is usually ready when onPay needs it; the answer
        // arrives later through the listener.
        DataCollector.collectDeviceData(mBraintreeFragment, new BraintreeResponseListener<String>() {
            @Override
            public void onResponse(String pDeviceData) {
                mDeviceData = pDeviceData;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBasketSession.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBasketSession.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBasketSession.unregister(this);
    }

    @Override
    public void sessionExpired() {
        // Expiry is ignored unless the style settings enable the live basket; otherwise it hands
        // over to onSessionExpiredResult.
        if (StyleHelper.getInstance().isLiveBasketEnabled()) {
            onSessionExpiredResult();
        }
    }

    /**
     * The form refuses an incomplete or invalid card (a number failing the Luhn check, a past
     * expiry...) and a card type the venue does not take; otherwise the card is tokenised.
     */
    private void onSubmitCard() {
        // The showing progress dialog means a request is in flight, so this blocks a double
        // submit.
        if (mBraintreeFragment == null || mProgressDialog.isShowing()) {
            return;
        }
        // validate marks the failing fields on the form so the user sees what to correct.
        if (!mCardForm.isValid()) {
            mCardForm.validate();
            return;
        }
        // Detects the card type from the number, for example a number starting with 4 is Visa.
        CardType lCardType = CardType.forCardNumber(mCardForm.getCardNumber());
        // With a supported list of only "Visa", an American Express number is refused here before
        // anything is sent.
        if (mSupportedCardTypes != null && !Arrays.asList(PaymentMethodType.getCardsTypes(new HashSet<>(mSupportedCardTypes))).contains(lCardType)) {
            mCardForm.setCardNumberError("This card type is not accepted here");
            return;
        }
        hideKeyboard(mCardForm);
        // Shown through RootDialogHandler so that dismissAllAlertDialogs can close it along with
        // the app's other dialogs.
        RootDialogHandler.getSingleton().show(this, mProgressDialog);

        CardBuilder lCardBuilder = new CardBuilder()
                .cardNumber(mCardForm.getCardNumber())
                .expirationMonth(mCardForm.getExpirationMonth())
                .expirationYear(mCardForm.getExpirationYear());
        // CVV and postcode are added only when challenged, matching the fields the form required.
        if (mChallengeCvv) {
            lCardBuilder.cvv(mCardForm.getCvv());
        }
        if (mChallengePostcode) {
            lCardBuilder.postalCode(mCardForm.getPostalCode());
        }
        // Success continues in onCardTokenised; failure goes to onError, which closes the progress
        // dialog.
        Card.tokenize(mBraintreeFragment, lCardBuilder, new PaymentMethodNonceCallback() {
            @Override
            public void success(PaymentMethodNonce pPaymentMethodNonce) {
                onCardTokenised(pPaymentMethodNonce);
            }

            @Override
            public void failure(Exception pException) {
                onError(pException);
            }
        });
    }

    /**
     * With 3-D Secure the verified nonce comes back through onPaymentMethodNonceCreated; a card
     * that is only stored is not verified, as there is no amount.
     */
    private void onCardTokenised(PaymentMethodNonce pPaymentMethodNonce) {
        // Both conditions must hold: 3-D Secure must be configured, and this must be a payment,
        // not a store-only run.
        if (mUse3DSecure && !mVaultCardOnly) {
            // A null amount makes threeDSecureRequest use the basket's grand total, so the amount
            // verified is the amount about to be paid.
            ThreeDSecure.performVerification(mBraintreeFragment, threeDSecureRequest(pPaymentMethodNonce.getNonce(), null),
                    new ThreeDSecureLookupListener() {
                        @Override
                        public void onLookupComplete(ThreeDSecureRequest pRequest, ThreeDSecureLookup pLookup) {
                            // The lookup is continued at once; the verified nonce comes back to
                            // onPaymentMethodNonceCreated, and a failure to onError.
                            ThreeDSecure.continuePerformVerification(mBraintreeFragment, pRequest, pLookup);
                        }
                    });
        } else {
            onNonceReady(pPaymentMethodNonce);
        }
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce pPaymentMethodNonce) {
        // A card whose issuer could take the liability but did not authenticate is refused.
        if (pPaymentMethodNonce instanceof CardNonce) {
            ThreeDSecureInfo lInfo = ((CardNonce) pPaymentMethodNonce).getThreeDSecureInfo();
            // When the issuer could shift liability but did not, the progress dialog is closed and
            // an alert shown; nothing is stored or paid.
            if (lInfo.isLiabilityShiftPossible() && !lInfo.isLiabilityShifted()) {
                mProgressDialog.dismiss();
                alert("Card Verification Failed", "Your card could not be verified. Please try again or use another card.");
                return;
            }
        }
        onNonceReady(pPaymentMethodNonce);
    }

    private void onNonceReady(final PaymentMethodNonce pPaymentMethodNonce) {
        // Three outcomes: a payment without the save box goes straight to onPay; store-only mode
        // stores the card and finishes with RESULT_OK; a payment with the box ticked stores the
        // card, then pays with the same nonce.
        if (!mVaultCardOnly && !mCardForm.isSaveCardCheckBoxChecked()) {
            onPay(pPaymentMethodNonce);
            return;
        }
        try {
            getTXDApplication().getIOrderClient().addCard(Accessor.getCurrent().getPreferences().getXAuthToken(),
                    Accessor.getCurrent().getCurrentVenueId(), pPaymentMethodNonce.getNonce(), new ApiCallback<JSONObject>() {
                        @Override
                        public void onRequestResult(iOrderClient pClient, ApiResponse pApiResponse, JSONObject pCard) {
                            // The super call runs first so the base callback's handling happens
                            // before this screen acts on the result.
                            super.onRequestResult(pClient, pApiResponse, pCard);
                            if (mVaultCardOnly) {
                                mProgressDialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                onPay(pPaymentMethodNonce);
                            }
                        }

                        @Override
                        public void onRequestFailed(JSONObject pReply, ApiError pApiError) {
                            super.onRequestFailed(pReply, pApiError);
                            mProgressDialog.dismiss();
                            // If saving fails, the payment is not attempted; the user sees the
                            // server's error title and message.
                            alert(pApiError.getTitle(), pApiError.getMessage());
                        }
                    });
        } catch (JSONException e) {
            // A JSON error while building the request closes the progress dialog with no message,
            // leaving the user on the form.
            e.printStackTrace();
            mProgressDialog.dismiss();
        }
    }

    /**
     * Pays as the payment sheet does with a nonce: a bill through the pay-my-bill endpoint, any
     * other order with its basket, time slot and table.
     */
    private void onPay(PaymentMethodNonce pPaymentMethodNonce) {
        // The payment needs the device data. If it has not arrived yet, the user is told to retry,
        // and collection starts again so a later submit can have it; the nonce just made is not
        // used.
        if (mDeviceData == null) {
            mProgressDialog.dismiss();
            alert("Payment Error", "Unfortunately there has been an issue processing your payment (B512), please try again.");
            DataCollector.collectDeviceData(mBraintreeFragment, new BraintreeResponseListener<String>() {
                @Override
                public void onResponse(String pDeviceData) {
                    mDeviceData = pDeviceData;
                }
            });
            return;
        }
        Accessor lAccessor = Accessor.getCurrent();
        Basket lBasket = lAccessor.getCurrentBasket();
        // The nonce is stored on the basket before the call, and the request then reads it back
        // from there.
        lBasket.nonce = pPaymentMethodNonce.getNonce();
        try {
            // A bill payment sends no basket id, time slot or table, as it pays an existing bill
            // rather than the basket.
            if (lAccessor.getOrderingMode() == Basket.EOrderingMode.PAY_MY_BILL) {
                getTXDApplication().getIOrderClient().onMakeBrainTreePayMyBillPayment(lAccessor.getOrderingMode(),
                        lAccessor.getCurrentVenueId(), lAccessor.getCurrentSalesArea().getId(), lBasket.nonce,
                        mDeviceData, pPaymentMethodNonce.getTypeLabel(), mPaymentCallback);
            } else {
                getTXDApplication().getIOrderClient().onMakeBrainTreePayment(lAccessor.getOrderingMode(),
                        lAccessor.getCurrentVenueId(), lAccessor.getCurrentSalesArea().getId(), lBasket.basketResponseId,
                        lAccessor.getCurrentTimeSlot(), lBasket.getTableNumber(), lBasket.nonce, mDeviceData,
                        pPaymentMethodNonce.getTypeLabel(), mPaymentCallback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mProgressDialog.dismiss();
        }
    }

    /**
     * The outcome of a payment, handled as the payment sheet handles it: the thank-you, then the
     * venue screen; the basket is emptied after any result.
     */
    private final BrainTreePaymentCallback mPaymentCallback = new BrainTreePaymentCallback() {
        @Override
        public void onRequestResult(iOrderClient pClient, ApiResponse pApiResponse, BrainTreePaymentResponse pResponse) {
            super.onRequestResult(pClient, pApiResponse, pResponse);
            // The progress dialog closes before any thank-you dialog opens.
            mProgressDialog.dismiss();
            final Accessor lAccessor = Accessor.getCurrent();
            // isSuccess chooses the thank-you: true shows the bill thank-you, which leads to the
            // venue home, and false shows the order or carvery thank-you, which leads to My
            // Orders.
            if (pResponse.isSuccess()) {
                WebPaymentActivity.onThankPayMyBillUser(IOrderCardDetailsActivity.this, pResponse.getAccountNumber(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOpenVenueScreen("home", UserOrdersFragment.OPEN_RATING_INTENT);
                    }
                });
            } else {
                // A loyalty payment event is logged when the basket carries any rewards.
                if (lAccessor.getCurrentBasket().getRewards().size() > 0) {
                    FirebaseAnalyticsLogs.logEventRegister(IOrderCardDetailsActivity.this, LoyaltyLogsType.LOYALTY_SUCCESSFUL_PAYMENT, 1L);
                }
                // A carvery basket has its own thank-you; each of its three choices opens My
                // Orders, and share also sets the share flag.
                if (CarveryHelper.isCarverybasket(true, false)) {
                    WebPaymentActivity.onThankCarverybasketUser(IOrderCardDetailsActivity.this, pResponse.getAccountNumber(), new CarveryDialog.CarverDialogListener() {
                        @Override
                        public void onContinue() {
                            onOpenVenueScreen("myOrders", UserOrdersFragment.OPEN_RATING_INTENT);
                        }

                        @Override
                        public void onShare() {
                            onOpenVenueScreen("myOrders", UserOrdersFragment.OPEN_RATING_INTENT, UserOrdersFragment.OPEN_SHARE_INTENT);
                        }

                        @Override
                        public void onClose() {
                            onOpenVenueScreen("myOrders", UserOrdersFragment.OPEN_RATING_INTENT);
                        }
                    });
                } else {
                    // A wait time is passed only for ordering modes that support one, otherwise
                    // null.
                    String lWaitTime = lAccessor.getOrderingMode().isWaitTimeSupported() ? Integer.toString(lAccessor.currentWaitTime()) : null;
                    WebPaymentActivity.onThankUser(IOrderCardDetailsActivity.this, lWaitTime, pResponse.getAccountNumber(), pResponse.getUniqueReference(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onOpenVenueScreen("myOrders", UserOrdersFragment.OPEN_RATING_INTENT);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onOpenVenueScreen("myOrders", UserOrdersFragment.OPEN_RATING_INTENT, UserOrdersFragment.OPEN_SHARE_INTENT);
                                }
                            });
                }
            }
            // The table is remembered with the current time, but only for modes with table
            // selection and a basket that has a table.
            if (lAccessor.getOrderingMode().isTableSelectionSupported() && lAccessor.getCurrentBasket().getTableNumber() != null) {
                lAccessor.getPreferences().setLastUsedTable(lAccessor.getCurrentBasket().getTableNumber(), System.currentTimeMillis());
            }
            // This runs right after the thank-you dialog is shown, before the user taps it, so the
            // basket and its response items are already cleared when the venue screen opens.
            lAccessor.getCurrentBasket().emptyBasket();
            lAccessor.setCurrentBasketResponseItems(null);
        }

        @Override
        public void onRequestFailed(JSONObject pReply, ApiError pApiError) {
            super.onRequestFailed(pReply, pApiError);
            // Closed first so that the alert shown next is not covered by the progress dialog.
            mProgressDialog.dismiss();
            // A failure with this code offers only Edit Basket, and the dialog cannot be
            // cancelled; the button finishes with RESULT_EDIT_BASKET for the caller to handle.
            if (pApiError.getHttpCode() == RESULT_EDIT_BASKET) {
                TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(IOrderCardDetailsActivity.this);
                lBuilder.setTitle("Payment Error");
                lBuilder.setMessage(pApiError.getMessage());
                lBuilder.setCancelable(false);
                lBuilder.setPositiveButton("Edit Basket", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_EDIT_BASKET);
                        finish();
                    }
                });
                StyleHelper.getInstance().styleAlert(lBuilder);
                RootDialogHandler.getSingleton().show(IOrderCardDetailsActivity.this, lBuilder.create());
            } else {
                alert("Payment Error", pApiError.getMessage());
            }
        }
    };

    /**
     * Opens the venue screen on the given fragment with each flag set, closing the screens above
     * it.
     */
    private void onOpenVenueScreen(String pFragment, String... pFlags) {
        Intent lIntent = new Intent(this, VenueActivity.class);
        // With CLEAR_TOP, an existing VenueActivity in the task comes forward and the screens
        // above it close; finish then closes this one as well.
        lIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        lIntent.putExtra("fragment", pFragment);
        for (String lFlag : pFlags) {
            // Each flag becomes a boolean extra set to true; for example, OPEN_RATING_INTENT with
            // OPEN_SHARE_INTENT asks the orders screen for both.
            lIntent.putExtra(lFlag, true);
        }
        startActivity(lIntent);
        finish();
    }

    @Override
    public void onError(Exception pException) {
        mProgressDialog.dismiss();
        // A failed host lookup means no connection, so the app's standard no-internet title and
        // message are used; any other error shows its own message under Card Error.
        if (pException instanceof UnknownHostException) {
            alert(APIError.noInternetConnectionError().getTitle(), APIError.noInternetConnectionError().getMessage());
        } else {
            alert("Card Error", pException.getMessage());
        }
    }
}
