package com.obtavo.txdvenues.fragments.venue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.util.Pair;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.GooglePayment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.ThreeDSecure;
import com.braintreepayments.api.dropin.utils.PaymentMethodType;
import com.braintreepayments.api.exceptions.GooglePaymentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.ConfigurationListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.interfaces.ThreeDSecureLookupListener;
import com.braintreepayments.api.models.CardConfiguration;
import com.braintreepayments.api.models.Configuration;
import com.braintreepayments.api.models.GooglePaymentCardNonce;
import com.braintreepayments.api.models.GooglePaymentRequest;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.ThreeDSecureLookup;
import com.braintreepayments.api.models.ThreeDSecureRequest;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvonor.adapter.HeterogeneousAdapter;
import com.ixvonor.api.callback.BrainTreePaymentCallback;
import com.ixvonor.api.callback.GetCardsCallback;
import com.ixvonor.api.callback.GetNonceFromVaultedTokenCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.BrainTreePaymentResponse;
import com.ixvonor.api.response.GetCardsResponse;
import com.ixvonor.data.Basket;
import com.ixvonor.data.DaoAppSetting;
import com.ixvonor.data.DaoVaultedCard;
import com.ixvonor.utilities.ActivityBuffer;
import com.ixvonor.utilities.PasswordAbstraction;
import com.ixvonor.utilities.RootDialogHandler;
import com.ixvonor.views.IOrderCardDetailsActivity;
import com.obtavo.APIError;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.CoreActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.TXDApplication;
import com.obtavo.txdvenues.VenueActivity;
import com.obtavo.txdvenues.WebPaymentActivity;
import com.obtavo.txdvenues.fragments.CoreBottomSheetDialogFragment;
import com.obtavo.txdvenues.fragments.user.UserOrdersFragment;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.txdvenues.views.TXDAlertDialogBuilder;
import com.obtavo.util.FontCacheHelper;
import com.obtavo.util.Util;
import com.alnomex.basketscreen.util.BasketHelper;
import com.alnomex.basketscreen.util.EPaymentState;
import com.alnomex.carvery.CarveryDialog;
import com.alnomex.carvery.CarveryHelper;
import com.alnomex.logs.FirebaseAnalyticsLogs;
import com.alnomex.logs.LoyaltyLogsType;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomSheetPaymentFragment extends CoreBottomSheetDialogFragment implements
        PaymentMethodNonceCreatedListener, ConfigurationListener, BraintreeCancelListener, BraintreeErrorListener
{
    /**
     * Alpha for the name and number text of a disabled card tile, where the card is expired or the
     * device cannot authenticate, and for the add tile when authentication is unavailable.
     */
    private static final float ALPHA_EXPIRED_TEXT = 0.3f;
    /**
     * Request code used when opening the system settings screen; onActivityResult skips its
     * result-code handling for this code.
     */
    private static final int CODE_REQUEST_OPEN_SETTINGS = 27;
    /**
     * Four bullet characters written before a saved card's last four digits, so the tile reads as
     * a masked card number.
     */
    public static final String OBFUSCATED = "\u2022\u2022\u2022\u2022";
    public static final String MESSAGE_THANKS = "Thank you for your order.";

    /**
     * Hex background colours passed to Util.findColor for an enabled card tile. A card type with
     * no entry here, or no entry in MAP_DRAWABLE_CARD, keeps the layout's default image and
     * background, because onVaultedPaymentsUpdate styles the image only when both maps hold the
     * type.
     */
    public static final Map<PaymentMethodType, String> MAP_COLOR_CARD = Collections.unmodifiableMap(new HashMap<PaymentMethodType, String>() {{
        put(PaymentMethodType.VISA, "142787");
        put(PaymentMethodType.AMEX, "2E77BC");
        put(PaymentMethodType.MASTERCARD, "000000");
        put(PaymentMethodType.MAESTRO, "000000");
        put(PaymentMethodType.DISCOVER, "FF6000");
    }});

    /**
     * Card drawable and a flag for each type. When the flag is true (only VISA here), the image is
     * tinted white with SRC_ATOP and never greyed. When it is false, the image is greyed through
     * setGreyscale if the card is disabled and left unfiltered otherwise.
     */
    public static final Map<PaymentMethodType, Pair<Integer, Boolean>> MAP_DRAWABLE_CARD = Collections.unmodifiableMap(new HashMap<PaymentMethodType, Pair<Integer, Boolean>>() {{
        put(PaymentMethodType.VISA, Pair.create(R.drawable.ic_visa, true));
        put(PaymentMethodType.AMEX, Pair.create(R.drawable.americanexpress, false));
        put(PaymentMethodType.MASTERCARD, Pair.create(R.drawable.mastercard_color, false));
        put(PaymentMethodType.MAESTRO, Pair.create(R.drawable.maestro_color, false));
        put(PaymentMethodType.DISCOVER, Pair.create(R.drawable.discover, false));
    }});

    /**
     * Host callbacks: openIOrderActivity runs just before the card-details activity is started,
     * and onBraintreeFragmentDismissed runs from onDestroy.
     */
    public interface BottomSheetFragmentListener {
        void openIOrderActivity();
        void onBraintreeFragmentDismissed();
    }


    /**
     * Set to true only by the isReadyToPay callback. onCreateDialog hides the Google Pay button
     * while it is false, and updateUI shows the button only when this flag and the configuration
     * both allow it.
     */
    public boolean enableGooglePayment;
    /**
     * Static, so the static openCardDetailsActivity can read it when it sets
     * INTENTKEY_HIDE_SAVE_CARD. A successful cards fetch, or onResume with buffered cards, sets it
     * true; a cards failure with HTTP code -968 sets it false. The value carries over to later
     * instances.
     */
    private static boolean isVerifiedUser = false;
    /**
     * Used as the card background for disabled card tiles, and for the add tile when the device
     * cannot authenticate.
     */
    private static final String COLOR_PAYMENT_DISABLED = "9995989A"; // 99 = 60%

    private BraintreeFragment mBraintreeFragment;
    private BottomSheetFragmentListener bottomSheetFragmentListener;
    private ProgressBar mProgressBar;
    /**
     * Guards onRefreshCardsFromApi against overlapping requests. It is set inside a synchronized
     * block before the request and cleared on the result, the failure, the no-token branch and the
     * JSONException branch.
     */
    private AtomicBoolean mAtomicBoolean;
    /**
     * Holds saved cards that came in the dialog arguments or arrived before the Braintree
     * configuration. A non-empty buffer counts as known cards in isCardsKnown, so no API fetch is
     * made for it.
     */
    private List<DaoVaultedCard> mVaultedCardsBuffer;
    /**
     * True once the cards API has answered, whether it succeeded or failed. Until then, a
     * signed-in native-login user with an empty buffer gets no response from the card button.
     */
    private boolean mQueriedCardsApi;
    /**
     * First filled from the decoded client token in setBrainTreeFragment, then replaced in
     * onConfigurationFetched. isConfigFetched tests this field, not mConfigFetched.
     */
    private Configuration mBraintreeConfig = null;
    /**
     * Set only by onConfigurationFetched and read only by onCreateDialog, which keeps the progress
     * bar visible while it is false.
     */
    private boolean mConfigFetched = false;
    private Button btnCardPay;
    private ImageButton btnPaypalPay;
    private RelativeLayout btnGooglePayment;
    private RecyclerView rvVaultedPayments;
    private HeterogeneousAdapter mHeterogeneousAdapter;
    /**
     * Device data from DataCollector; it stays null until the asynchronous callback fires. Both
     * payment paths refuse with the B512 alert and collect it again while it is null.
     */
    private String mDeviceData;
    private BottomSheetBehavior mBehavior;
    /**
     * Non-cancelable "Verifying Payment" dialog, shown through RootDialogHandler while a payment
     * or the configuration is pending; isDuringPayment reports whether it is showing.
     */
    private ProgressDialog progD;
    private boolean isBottomSheetOpen = false;
    /**
     * Set true by the Google Pay and saved-card authentication flows and false when the
     * card-details activity opens; exposed to the host only through its public getter.
     */
    private boolean isPerformingVaultedPayment = false;
    /**
     * Set true by every flow that leaves the sheet for an external payment screen (Google Pay,
     * PayPal, card details); only read through its public getter.
     */
    private boolean isMakingExtendedPayment = false;
    private LinearLayout mProgressOverlayLL;
    private TextView txtBasketTotal;
    /**
     * Formats amounts for Google Pay and PayPal with exactly two decimals, no grouping and an
     * English decimal point; for example 1234.5 becomes "1234.50", not "1,234.50".
     */
    private NumberFormat mNumberFormatter;
    private int inputMode;
    /**
     * Scroll view of the zero-payment layout; it is scrolled to the top when the guest email fails
     * validation, so the error message becomes visible.
     */
    private NestedScrollView mGuestCheckoutScrollView;


    /**
     * Called from the bottom-sheet callback. On hidden, the instance unregisters from Braintree
     * and dismisses itself, which also clears the open flag. On expanded, it registers again if
     * needed, because the contains check keeps a second registration, and so doubled callbacks,
     * from happening. Expanded and dragging both mark the sheet open.
     */
    public void onStateDialogChanged(int state){
        if(state == BottomSheetBehavior.STATE_HIDDEN) {
            mBraintreeFragment.removeListener(this);
            dismissBottomSheetFragment();
        }else if(state == BottomSheetBehavior.STATE_EXPANDED){
            if(!mBraintreeFragment.getListeners().contains(this)) {
                mBraintreeFragment.addListener(this);
            }
        }

        if(state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_DRAGGING) {
            setBottomSheetOpen(true);
        }
    }

    /**
     * Construct an instance of the Bottom Sheet dialog fragment.
     *
     * @param fragment BraintreeFragment to communicate with.
     * @return BottomSheetPaymentFragment to present to the user.
     */
    public static BottomSheetPaymentFragment newInstance(BraintreeFragment fragment) {
        BottomSheetPaymentFragment dif = new BottomSheetPaymentFragment();
        // The BraintreeFragment has to be set before onCreateDialog, because every click handler
        // and listener registration uses mBraintreeFragment.
        dif.setBrainTreeFragment(fragment);

        return dif;
    }

    /**
     * Set the BraintreeFragment reference for the Dialog's instance.
     *
     * @param fragment {@link BraintreeFragment} instance.
     */
    public void setBrainTreeFragment(BraintreeFragment fragment) {
        mBraintreeFragment = fragment;
        // The basket's client token is Base64-encoded JSON; decoding it here gives a usable
        // configuration before the asynchronous onConfigurationFetched arrives.
        String braintreeClientToken = Accessor.getCurrent().getCurrentBasket().braintreeToken;

        // A decoding, JSON or null failure is only logged, which leaves mBraintreeConfig null, so
        // isConfigFetched stays false until onConfigurationFetched supplies a configuration.
        try {
            byte[] data = Base64.decode(braintreeClientToken, Base64.DEFAULT);
            this.mBraintreeConfig = Configuration.fromJson(new String(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch(NullPointerException e){
            e.printStackTrace();
        }

        // Readiness arrives asynchronously, possibly before the dialog views exist. The flag is
        // therefore stored for onCreateDialog, and the button is shown only if it has already been
        // inflated.
        GooglePayment.isReadyToPay(mBraintreeFragment, new BraintreeResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean isReadyToPay) {
                if(isReadyToPay){
                    getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                        @Override
                        public void run(Activity activity) {
                            enableGooglePayment = true;
                            updateUI();
                            if (btnGooglePayment!=null) {
                                btnGooglePayment.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });

        // Device data is collected once up front. The payment paths collect it again only after
        // finding it null.
        DataCollector.collectDeviceData(this.mBraintreeFragment, new BraintreeResponseListener<String>() {
            @Override
            public void onResponse(String deviceData) {
                mDeviceData = deviceData;
            }
        });

        // Create the input formatter
        mNumberFormatter = NumberFormat.getInstance(Locale.ENGLISH);
        mNumberFormatter.setMinimumFractionDigits(2);
        mNumberFormatter.setMaximumFractionDigits(2);
        mNumberFormatter.setGroupingUsed(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The buffer and the queried flag are reset on every dialog creation and then seeded from
        // the arguments, so cards from an earlier dialog never leak into this one.
        mVaultedCardsBuffer = new ArrayList<>();
        mQueriedCardsApi = false;

        if (getArguments() != null) {
            // Cards passed under this key count as known to isCardsKnown, so
            // onConfigurationFetched renders them instead of fetching from the API.
            if (getArguments().containsKey("BUNDLE_INDEX_VAULTED_CARDS")) {
                ArrayList<DaoVaultedCard> vaultedCards = getArguments().getParcelableArrayList("BUNDLE_INDEX_VAULTED_CARDS");
                getVaultedCardsBuffer().addAll(vaultedCards);
            }
        }

        View contentView = View.inflate(getActivity(), R.layout.fragment_bottom_sheet_payment, null);
        dialog.setContentView(contentView);
        // Listeners
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                setBottomSheetOpen(true);
            }
        });

        if (getActivity().getWindow() != null) {
            // Pan mode lets the soft keyboard shift the window rather than resize it, keeping the
            // guest email field in view.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // A fresh guard for each dialog, so an unfinished fetch from an earlier dialog cannot
        // block this one.
        mAtomicBoolean = new AtomicBoolean(false);

        // UI references
        mProgressBar = contentView.findViewById(R.id.pb_bottomsheet_progress);
        StyleHelper.getInstance().setStyledProgressBar(getActivity(), getProgressBar());
        btnCardPay = contentView.findViewById(R.id.btn_card_payment);
        rvVaultedPayments = contentView.findViewById(R.id.rv_vaulted_payments);
        // The saved-card list and its padding appear only for a signed-in user with native login;
        // every other user sees only the one-off payment buttons.
        if(Accessor.getCurrent().isSignedIn() && StyleHelper.getInstance().isUseNativeLogin(getActivity())) {
            rvVaultedPayments.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.fl_vault_padding).setVisibility(View.VISIBLE);
        }else{
            rvVaultedPayments.setVisibility(View.GONE);
            contentView.findViewById(R.id.fl_vault_padding).setVisibility(View.GONE);
        }

        progD = new ProgressDialog(getActivity());
        StyleHelper.getInstance().setStyledProgressDialog(getActivity(), progD);
        progD.setTitle("Verifying Payment");
        progD.setCancelable(false);
        mProgressOverlayLL = contentView.findViewById(R.id.progress_spinner);

        // The progress bar stays up until the configuration is fetched; onVaultedPaymentsUpdate or
        // onConfigurationFetched hides it later.
        if (!mConfigFetched) {
            getProgressBar().setVisibility(View.VISIBLE);
        }

        // The content view's parent is the bottom-sheet container inside a CoordinatorLayout, and
        // its behaviour is the BottomSheetBehavior. Hooking its callback routes every state change
        // to onStateDialogChanged. If the behaviour is not a BottomSheetBehavior, mBehavior stays
        // null, while onResume calls setState on it.
        View parent = (View) contentView.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        CoordinatorLayout.Behavior behaviour = params.getBehavior();
        if (behaviour != null && behaviour instanceof BottomSheetBehavior) {
            mBehavior = (BottomSheetBehavior) behaviour;
            mBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        btnGooglePayment = contentView.findViewById(R.id.rl_google_payment);
        btnGooglePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Google Pay flow: both flags are set and the overlay covers the sheet, then a
                // request is built with the formatted grand total as a final price in the venue's
                // currency. The email is requested because a guest payment later reads it back
                // through getEmailFrom.
                setPerformingVaultedPayment(true);
                setMakingExtendedPayment(true);
                mProgressOverlayLL.setVisibility(View.VISIBLE);

                GooglePaymentRequest googlePaymentRequest = new GooglePaymentRequest()
                        .transactionInfo(TransactionInfo.newBuilder()
                                .setTotalPrice(mNumberFormatter.format(Accessor.getCurrent().getCurrentBasket().grandTotal))
                                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                                .setCurrencyCode(Accessor.getCurrent().getCurrentVenue().getCurrencyCode())
                                .build())
                        .emailRequired(true);

                // Without a configuration the progress dialog covers the wait;
                // onConfigurationFetched hides it.
                if(!isConfigFetched()){
                    getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                        @Override
                        public void run(Activity activity) {
                            if(!progD.isShowing()) {
                                RootDialogHandler.getSingleton().show((CoreActivity) activity, progD);
                            }
                        }
                    });
                }

                // The outcome returns asynchronously through this instance's listeners:
                // onPaymentMethodNonceCreated, onCancel(int) or onError.
                GooglePayment.requestPayment(mBraintreeFragment, googlePaymentRequest);
            }
        });

        btnPaypalPay = contentView.findViewById(R.id.btn_paypal_payment);
        btnPaypalPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PayPal one-time payment for the formatted grand total in the venue currency,
                // with intent "sale" and user action "commit". The nonce reaches
                // onPaymentMethodNonceCreated like the Google Pay one does.
                setMakingExtendedPayment(true);
                mProgressOverlayLL.setVisibility(View.VISIBLE);

                PayPalRequest request = new PayPalRequest(mNumberFormatter.format(Accessor.getCurrent().getCurrentBasket().grandTotal))
                        .currencyCode(Accessor.getCurrent().getCurrentVenue().getCurrencyCode())
                        .intent("sale")
                        .userAction("commit");

                PayPal.requestOneTimePayment(mBraintreeFragment, request);
            }
        });
        StyleHelper.getInstance().setStyledImageButtonRounded(btnPaypalPay, "0079C1", "00457C");

        btnCardPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The button is disabled while onRefreshCardsFromApi runs and enabled again by
                // onVaultedPaymentsUpdate, so a tap mid-refresh returns here.
                if (!v.isEnabled()) {
                    return;
                }

                if (StyleHelper.getInstance().isUseNativeLogin(getActivity())) {
                    if (Accessor.getCurrent().isSignedIn()) {
                        // Bail early while the saved cards are still unknown.
                        if (getVaultedCardsBuffer().isEmpty() && !isQueriedCardsApi()) {
                            return;
                        }
                    }
                    // The buffered card count goes to the card-details screen, which uses it as
                    // the number of cards already saved. The private openCardDetailsActivity does
                    // nothing until the configuration is available.
                    openCardDetailsActivity(false, getVaultedCardsBuffer().size());
                    progD.dismiss();
                } else {
                    openCardDetailsActivity(false, getVaultedCardsBuffer().size());
                    progD.dismiss();
                }
            }
        });
        StyleHelper.getInstance().setStyledButton(btnCardPay, true);

        // The button stays hidden until isReadyToPay has confirmed Google Pay; that callback or
        // updateUI shows it later.
        if(!enableGooglePayment){
            btnGooglePayment.setVisibility(View.GONE);
        }

        txtBasketTotal = contentView.findViewById(R.id.basket_total);
        txtBasketTotal.setTypeface(FontCacheHelper.getFont(getActivity().getAssets(), "Roboto-Medium"));
        // The total is shown in the venue locale's currency format, for example 12.5 in a UK
        // locale gives "£12.50"; a null total leaves the layout's default text.
        if (Accessor.getCurrent().getCurrentBasket().grandTotal != null) {
            double total = Accessor.getCurrent().getCurrentBasket().grandTotal;
            String totalString = NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale()).format(total);
            txtBasketTotal.setText(totalString);
        }

        // This runs last so that a zero-payment basket swaps the whole content view. The payment
        // widgets bound above then belong to a layout that is no longer shown.
        configureZeroPaymentLayout(dialog);

        return dialog;
    }

    /**
     * For every state other than NON_ZERO_PAYMENT, the sheet's content is replaced with the
     * zero-payment layout. In account and click-and-collect states, the email field and the
     * description are hidden. In any other zero state, a guest email field is shown with live
     * validation and the guest checkout phrase.
     */
    private void configureZeroPaymentLayout(Dialog pDialog) {

        final EPaymentState lCurrentBasketState = BasketHelper.getCurrentPaymentState();

        if (lCurrentBasketState != EPaymentState.NON_ZERO_PAYMENT) {

            View contentView = View.inflate(getActivity(), R.layout.fragment_bottom_sheet_zero_payment, null);

            mGuestCheckoutScrollView = contentView.findViewById(R.id.sv_guest_checkout);
            Button btnZeroPlaceOrder = contentView.findViewById(R.id.btn_0_payment_place_order);
            StyleHelper.getInstance().setStyledButton(btnZeroPlaceOrder, true);
            final TextInputLayout lEmailInput = contentView.findViewById(R.id.guest_checkout_email_input_field);
            final EditText editTextEmail = contentView.findViewById(R.id.guest_checkout_email_editText);
            TextView txtDescriptive = contentView.findViewById(R.id.txt_0_payment_descriptive);

            if (lCurrentBasketState == EPaymentState.ZERO_PAYMENT_ACCOUNT || lCurrentBasketState == EPaymentState.ZERO_PAYMENT_CLICK_COLLECT) {
                contentView.findViewById(R.id.guest_checkout_email_input_field).setVisibility(View.GONE);
                contentView.findViewById(R.id.txt_0_payment_descriptive).setVisibility(View.GONE);
            } else {
                editTextEmail.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The email is checked on every edit; setting empty error text removes the
                        // message once the address is valid.
                        if (!StyleHelper.isEmail(s.toString())) {
                            lEmailInput.setError("Invalid email address");
                        } else {
                            lEmailInput.setError("");
                        }
                    }
                });

                txtDescriptive.setText(StyleHelper.getInstance().getGuestCheckoutPhrase());
            }

            btnZeroPlaceOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The basket state captured when the layout was built is the one passed on,
                    // not a state read again at tap time.
                    BottomSheetPaymentFragment.this.onPlaceZeroOrderClicked(lEmailInput, editTextEmail, lCurrentBasketState);
                }
            });

            pDialog.setContentView(contentView);

        }

    }

    /**
     * Only the guest order-and-pay state needs a valid email, which is saved to preferences before
     * the order so the order request can use it. An invalid address shows the error and scrolls to
     * the top; every other state orders at once.
     */
    private void onPlaceZeroOrderClicked(TextInputLayout pEmailInputLayout, EditText pEmailEditText, EPaymentState pCurrentPaymentState) {
        if (pCurrentPaymentState == EPaymentState.ZERO_PAYMENT_GUEST_ORDER_AND_PAY) {
            String email = pEmailEditText.getText().toString();
            if (StyleHelper.isEmail(email)) {
                Accessor.getCurrent().getPreferences().setEmailAddress(email);
                placeZeroPaymentOrder();
            } else {
                pEmailInputLayout.setError("Invalid email address");
                mGuestCheckoutScrollView.smoothScrollTo(0, 0);
            }
        } else {
            placeZeroPaymentOrder();
        }
    }

    /**
     * Places the order through the onMakeBrainTreePayment overload that takes no nonce or device
     * data. The progress dialog shown first is hidden by mBrainTreePaymentCallback on success or
     * failure.
     */
    private void placeZeroPaymentOrder() {
        try {
            showDialog();
            ((TXDApplication) getActivity().getApplication()).getIOrderClient().onMakeBrainTreePayment(
                    Accessor.getCurrent().getOrderingMode(),
                    Accessor.getCurrent().getCurrentVenueId(),
                    Accessor.getCurrent().getCurrentSalesArea().getId().longValue(),
                    Accessor.getCurrent().getCurrentBasket().basketResponseId,
                    Accessor.getCurrent().getCurrentTimeSlot(),
                    Accessor.getCurrent().getCurrentBasket().getTableNumber(),
                    mBrainTreePaymentCallback
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards sheet state changes to onStateDialogChanged; slide offsets are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public final void onStateChanged(@NonNull View bottomSheet, int newState) {
            onStateDialogChanged(newState);
        }

        @Override
        public final void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Dismisses the dialog and clears the open flag, so isBottomSheetOpen reads false afterwards.
     */
    private void dismissBottomSheetFragment() {
        dismiss();
        setBottomSheetOpen(false);
    }

    /**
     * Fetches saved cards for the current venue with the stored auth token. A success renders the
     * cards at once when the configuration is known, and otherwise buffers them for
     * onConfigurationFetched. A failure renders an empty list without the add tile. A missing
     * token renders an empty list with the add tile.
     */
    public final void onRefreshCardsFromApi() {

        Log.d("TXD/API", "refreshing from api");

        // The check and the set happen in one synchronized block on the guard, so two callers
        // cannot both pass. A repeat call returns while a fetch is pending.
        synchronized (getAtomicBoolean()) {
            if (getAtomicBoolean().get()) {
                Log.d("TXD/API", "Escaped onRefreshCardsFromApi on BottomSheetPaymentFragment. (Action already in process!)");
                return;
            }

            // Saved cards exist only with native login; the guard is left untouched here so a
            // later call can still run.
            if (!StyleHelper.getInstance().isUseNativeLogin(getActivity())) {
                return; // Bail early.
            }

            getAtomicBoolean().set(true);

            // The button is disabled and the buffer cleared before the request, so old and new
            // cards never mix and a tap mid-fetch is ignored.
            btnCardPay.setEnabled(false);
            getVaultedCardsBuffer().clear();

            getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                @Override
                public void run(final Activity pActivity) {

                    try {
                        String lXAuthToken = Accessor.getCurrent().getPreferences().getXAuthToken();
                        final long lVenueId = Accessor.getCurrent().getCurrentVenueId();
                        // Without a valid auth token no request is made, and the else branch
                        // renders an empty, fetched list, which leaves only the add tile.
                        if (iOrderClient.isValidEntity(lXAuthToken)) {
                            getProgressBar().setVisibility(View.VISIBLE);
                            ((BaseActivity) pActivity).getTXDApplication().getIOrderClient().getCards(lXAuthToken, lVenueId, new GetCardsCallback() {
                                @Override
                                public final void onRequestResult(iOrderClient pIOrderClient, ApiResponse pApiResponse, final GetCardsResponse pGetCardsResponse) {
                                    super.onRequestResult(pIOrderClient, pApiResponse, pGetCardsResponse);
                                    pActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            BottomSheetPaymentFragment.this.setVerifiedUser(true);
                                            BottomSheetPaymentFragment.this.setQueriedCardsApi(true);
                                            // The guard is released on the UI thread, after the
                                            // verified and queried flags are set.
                                            getAtomicBoolean().set(false);
                                            // Cards are rendered only once the Braintree
                                            // configuration is available, because filtering needs
                                            // its supported card types. Otherwise they are
                                            // buffered, and onConfigurationFetched renders them
                                            // later, after isCardsKnown sees the queried flag.
                                            if (isConfigFetched()) {
                                                onVaultedPaymentsUpdate(pGetCardsResponse.getVaultedCards(), true);
                                            } else {
                                                getVaultedCardsBuffer().addAll(pGetCardsResponse.getVaultedCards());
                                            }
                                        }
                                    });
                                }

                                @Override
                                public final void onRequestFailed(JSONObject pJSONObject, final ApiError pApiError) {
                                    super.onRequestFailed(pJSONObject, pApiError);
                                    pActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            // HTTP code -968 marks the user unverified and hides
                                            // the list, and any other failure keeps it visible.
                                            // Either way the empty list is rendered with
                                            // pIsFetched false, so no add tile appears.
                                            if(pApiError.getHttpCode() == -968){
                                                BottomSheetPaymentFragment.this.setVerifiedUser(false);
                                                rvVaultedPayments.setVisibility(View.GONE);
                                            }else{
                                                rvVaultedPayments.setVisibility(View.VISIBLE);
                                            }
                                            BottomSheetPaymentFragment.this.setQueriedCardsApi(true);
                                            getAtomicBoolean().set(false);
                                            onVaultedPaymentsUpdate(new ArrayList<DaoVaultedCard>(0), false);
                                        }
                                    });
                                }
                            });
                        } else {
                            getAtomicBoolean().set(false);
                            Log.d("TXD/API", "hiding vaulted cards");
                            onVaultedPaymentsUpdate(new ArrayList<DaoVaultedCard>(0), true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getAtomicBoolean().set(false);
                    }
                }
            });
        }
    }

    /**
     * Applies a 4x5 colour matrix in which each output red, green and blue is pM times (R+G+B),
     * and alpha is pA times the source alpha. With 0.5 and 0.8, pure red (1,0,0) turns into mid
     * grey (0.5,0.5,0.5) at 80% alpha; white sums to 1.5 and is clamped to 1.
     */
    private static final void setGreyscale(ImageView pImageView, float pM, float pA) {
        float[] lColourTransform = new float[]{
                pM, pM, pM, 0, 0,
                pM, pM, pM, 0, 0,
                pM, pM, pM, 0, 0,
                0, 0, 0, pA, 0
        };

        pImageView.setColorFilter(new ColorMatrixColorFilter(lColourTransform));
    }

    /**
     * AMEX is shortened to "Amex"; every other type uses PaymentMethodType's canonical name.
     */
    public static final String getPaymentMethodTypeFriendlyName(PaymentMethodType pType) {
        String lOutput;
        switch (pType) {
            case AMEX:
                lOutput = "Amex";
                break;

            default:
                lOutput = pType.getCanonicalName();
                break;
        }

        return lOutput;
    }

    /**
     * Returns a copy of the cards, keeping only those whose type matches a type the configuration
     * supports. A null configuration, or a missing or empty supported set, gives an empty list.
     * The loop runs backwards so that removing index i does not shift cards not yet checked. For
     * example, with VISA and MASTERCARD supported, [VISA, AMEX, MASTERCARD] loses only AMEX at
     * index 1.
     */
    private static final List<DaoVaultedCard> getFilteredCards(List<DaoVaultedCard> pCards, CardConfiguration pCardConfiguration) {
        List<DaoVaultedCard> lFilteredCards = new ArrayList<>(pCards);
        if (pCardConfiguration == null || pCardConfiguration.getSupportedCardTypes() == null || pCardConfiguration.getSupportedCardTypes().isEmpty()) {
            lFilteredCards.clear();
        } else {
            Set<String> lSupportedTypeStrings = pCardConfiguration.getSupportedCardTypes();
            for (int i = lFilteredCards.size() - 1; i >= 0; i--) {
                PaymentMethodType lPaymentMethodType = IOrderCardDetailsActivity.getPaymentMethodTypeFor(lFilteredCards.get(i).getCardType());

                boolean lIsSupportedType = false;
                for (String lSupportedType : lSupportedTypeStrings) {
                    // A card is kept if any supported type string maps to its PaymentMethodType;
                    // the OR gathers the result over the whole set.
                    lIsSupportedType |= PaymentMethodType.forType(lSupportedType).equals(lPaymentMethodType);
                }

                if (!lIsSupportedType) {
                    lFilteredCards.remove(i);
                }
            }
        }

        return lFilteredCards;
    }

    /**
     * Updates the list of vaulted payments.
     * <p>
     * NB: Does nothing until the Braintree configuration is available.
     *
     * @param pVaultedCards list of cards to show.
     * @param pIsFetched    true, if there was no error fetching. If this is set, a + button is provided, if there are fewer than the permitted number of cards.
     */
    private void onVaultedPaymentsUpdate(List<DaoVaultedCard> pVaultedCards, final boolean pIsFetched) {

        if (!isConfigFetched()) {
            return;
        }

        // Hides the progress bar and enables the card button, which onRefreshCardsFromApi
        // disabled.
        getProgressBar().setVisibility(View.GONE);
        // One lock is shared by every card tile in this list and handed to
        // onPerformVaultedPayment, so taps on two tiles of the same list cannot start two keyguard
        // payments at once. Each rebuild creates a new lock.
        final AtomicBoolean lAtomicBoolean = new AtomicBoolean(false);
        btnCardPay.setEnabled(true);

        // Counts the unfiltered cards, including types the configuration does not support, so the
        // limit of five saved cards reflects everything the user has stored.
        final Integer lUserCardCount = pVaultedCards.size();
        List<DaoVaultedCard> lFilteredCards = getFilteredCards(pVaultedCards, mBraintreeConfig != null ? mBraintreeConfig.getCardConfiguration() : null);
        // Checked once for all cards
        final boolean lIsDeviceSecure = PasswordAbstraction.isAbstractionPossible(getActivity());

        // Builds the adapter from one element per filtered card followed, when allowed, by an add
        // tile; both reuse the credit-card box layout.
        HeterogeneousAdapter lAdapter = new HeterogeneousAdapter(new ArrayList<HeterogeneousAdapter.Element>() {{
            for (final DaoVaultedCard lVaultedCard : lFilteredCards) {
                final PaymentMethodType lPaymentMethodType = IOrderCardDetailsActivity.getPaymentMethodTypeFor(lVaultedCard.getCardType());
                add(new HeterogeneousAdapter.Element() {
                    @Override
                    public final int getResourceId() {
                        return R.layout.listitem_wla_creditcard_box;
                    }

                    @Override
                    public final void onBindViewHolder(RecyclerView.ViewHolder pVH) {
                        // A tile is enabled only when its card has not expired and the device can
                        // authenticate; this drives the colour, elevation and text alpha below.
                        final boolean lIsEnabled = !lVaultedCard.getIsExpired() && lIsDeviceSecure;
                        RelativeLayout lCardDetailsContainer = pVH.itemView.findViewById(R.id.ll_card_details_container);

                        CardView lCardImageContainer = pVH.itemView.findViewById(R.id.cv_card_image_container);
                        lCardImageContainer.findViewById(R.id.iv_card_add).setVisibility(View.GONE);

                        if (MAP_COLOR_CARD.containsKey(lPaymentMethodType) && MAP_DRAWABLE_CARD.containsKey(lPaymentMethodType)) {
                            ImageView lCardImage = lCardImageContainer.findViewById(R.id.iv_card_image);
                            Pair<Integer, Boolean> lDrawablePair = MAP_DRAWABLE_CARD.get(lPaymentMethodType);
                            lCardImage.setImageResource(lDrawablePair.first);
                            if(lDrawablePair.second){
                                lCardImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                            }else{
                                if(!lIsEnabled) {
                                    BottomSheetPaymentFragment.setGreyscale(lCardImage, 0.5f, 0.8f);
                                }else{
                                    lCardImage.setColorFilter(null);
                                }
                            }
                            // Enabled tiles get the type's colour and an elevation of 4; disabled
                            // tiles get the grey disabled colour and no elevation.
                            lCardImageContainer.setCardBackgroundColor(Util.findColor(lIsEnabled ? MAP_COLOR_CARD.get(lPaymentMethodType) : COLOR_PAYMENT_DISABLED));
                            StyleHelper.getInstance().setElevated(lCardImageContainer, lIsEnabled ? 4.0f : 0.0f);
                        }

                        TextView lCardName = lCardDetailsContainer.findViewById(R.id.tv_card_name);
                        TextView lCardNumber = lCardDetailsContainer.findViewById(R.id.tv_card_number);

                        lCardName.setAlpha(lIsEnabled ? 1.0f : ALPHA_EXPIRED_TEXT);
                        lCardNumber.setAlpha(lIsEnabled ? 1.0f : ALPHA_EXPIRED_TEXT);

                        lCardName.setTypeface(null, Typeface.BOLD);
                        lCardNumber.setTypeface(null, Typeface.BOLD);

                        lCardName.setTextSize(14);
                        lCardNumber.setTextSize(14);

                        lCardName.setTextColor(Color.BLACK);
                        lCardNumber.setTextColor(Color.BLACK);

                        lCardName.setText(getPaymentMethodTypeFriendlyName(lPaymentMethodType));
                        lCardNumber.setText(OBFUSCATED + " " + lVaultedCard.getLastFourDigits());

                        pVH.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Taps are ignored until a configuration exists.
                                if (mBraintreeConfig == null) {
                                    return;
                                }

                                // The checks run in order: an insecure device is refused first,
                                // then an expired card, and only then does authentication start.
                                if (!lIsDeviceSecure) {
                                    getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                                        @Override
                                        public final void run(Activity pActivity) {
                                            onShowVaultedSecurityFailureDialog((CoreActivity) pActivity, true);
                                        }
                                    });
                                } else if (lVaultedCard.getIsExpired()) {
                                    getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                                        @Override
                                        public final void run(Activity pActivity) {
                                            TXDAlertDialogBuilder lExpiredCardAlert = new TXDAlertDialogBuilder(pActivity);
                                            lExpiredCardAlert.setTitle("Card Expired");
                                            lExpiredCardAlert.setMessage("Your card expired. Please use another payment method or add a new card.");
                                            StyleHelper.getInstance().styleAlert(lExpiredCardAlert);
                                            RootDialogHandler.getSingleton().show((CoreActivity) pActivity, lExpiredCardAlert, new HashMap<Integer, Pair<String, DialogInterface.OnClickListener>>() {{
                                                // The add-card button appears only while fewer than
                                                // five cards are saved. At five or more, the neutral
                                                // button's text points to another payment method
                                                // instead.
                                                if (lUserCardCount < 5) {
                                                    put(DialogInterface.BUTTON_POSITIVE, Pair.create(StyleHelper.getInstance().getAddVaultedPaymentMethodButtonText(), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public final void onClick(DialogInterface dialog, int which) {
                                                            // Opens card details with saved-card entry enabled,
                                                            // passing the unfiltered card count.
                                                            openCardDetailsActivity(true, lUserCardCount);
                                                            getProgressBar().setVisibility(View.GONE);
                                                        }
                                                    }));
                                                }
                                                put(DialogInterface.BUTTON_NEUTRAL, Pair.create(lUserCardCount < 5 ? "Cancel" : "Choose Another Payment Method", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public final void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }));
                                            }});
                                        }
                                    });
                                } else {
                                    getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                                        @Override
                                        public void run(Activity pActivity) {

                                            // Marked before authentication, so the host sees a
                                            // saved-card payment in progress.
                                            BottomSheetPaymentFragment.this.setPerformingVaultedPayment(true);

                                            // The global app setting picks the path. Fingerprint
                                            // authentication leads to onVaultedCardClicked, which
                                            // gets a nonce and runs 3-D Secure. Keyguard
                                            // authentication leads to onPerformVaultedPayment,
                                            // which charges the saved card directly under the
                                            // shared lock.
                                            boolean isFingerPrint = Accessor.getCurrent().getDaoSession().getDaoAppSettingDao()
                                                    .load(DaoAppSetting.GLOBAL_SETTING_ID).getFingerPrintSetting();

                                            final PasswordAbstraction lPasswordAbstraction = new PasswordAbstraction((CoreActivity) pActivity);
                                            if (isFingerPrint) {
                                                if (PasswordAbstraction.isAbstractionPossible(pActivity)) {
                                                    getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                                                        @Override
                                                        public final void run(Activity pActivity) {
                                                            lPasswordAbstraction.auth("Secure Payment", "Please authenticate to continue.", new PasswordAbstraction.IAuthenticationListener() {
                                                                @Override
                                                                public final void onAuthenticationResult(List<String> pEventStrings, boolean pIsAuthenticated) {
                                                                    // The card proceeds only when authentication
                                                                    // succeeded and returned at least one event string.
                                                                    if (pIsAuthenticated && !pEventStrings.isEmpty()) {
                                                                        onVaultedCardClicked(lVaultedCard);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });
                                                } else {
                                                    getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                                                        @Override
                                                        public final void run(Activity pActivity) {
                                                            onShowVaultedSecurityFailureDialog((CoreActivity) pActivity, true);
                                                        }
                                                    });
                                                }
                                            } else {

                                                // The single "keyguard" entry is the intent list
                                                // handed to the keyguard prompt, and the result has
                                                // to come back non-empty before payment starts.
                                                final List<String> lIntents = new ArrayList<String>();
                                                lIntents.add("keyguard");

                                                lPasswordAbstraction.onAuthenticateWithKeyGuard(lIntents,
                                                        "Secure Payment",
                                                        "Please authenticate to continue.",
                                                        new PasswordAbstraction.IAuthenticationListener() {
                                                            @Override
                                                            public void onAuthenticationResult(List<String> lIntentStrings, boolean pResult) {
                                                                if (pResult && !lIntentStrings.isEmpty()) {
                                                                    onPerformVaultedPayment(lVaultedCard, lAtomicBoolean);
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }

            // The add tile appears only below five saved cards and only after a successful fetch,
            // so a failed fetch never offers to add a card.
            if (lUserCardCount < 5 && pIsFetched) {
                add(new HeterogeneousAdapter.Element() {
                    @Override
                    public final int getResourceId() {
                        return R.layout.listitem_wla_creditcard_box;
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder pVH) {
                        CardView lCardImageContainer = pVH.itemView.findViewById(R.id.cv_card_image_container);
                        lCardImageContainer.setBackgroundResource(R.drawable.shape_card);
                        lCardImageContainer.findViewById(R.id.iv_card_image).setVisibility(View.GONE);

                        TextView lCardName = pVH.itemView.findViewById(R.id.tv_card_name);
                        TextView lCardNumber = pVH.itemView.findViewById(R.id.tv_card_number);
                        lCardName.setTextColor(Color.BLACK);
                        lCardNumber.setTextColor(Color.BLACK);
                        // Greys the add tile when the device cannot authenticate; a tap then shows
                        // the security dialog instead of card details.
                        if (!PasswordAbstraction.isAbstractionPossible(getActivity())) {
                            lCardImageContainer.setCardBackgroundColor(Util.findColor(COLOR_PAYMENT_DISABLED));
                            lCardName.setAlpha(ALPHA_EXPIRED_TEXT);
                            lCardNumber.setAlpha(ALPHA_EXPIRED_TEXT);
                        }

                        pVH.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!lIsDeviceSecure) {
                                    getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                                        @Override
                                        public final void run(Activity pActivity) {
                                            onShowVaultedSecurityFailureDialog((CoreActivity) pActivity, true);
                                        }
                                    });
                                } else {
                                    if (pIsFetched) {
                                        // pIsFetched is always true here, since the tile is added
                                        // only when it is.
                                        openCardDetailsActivity(true, pVaultedCards.size());
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }});

        // A new adapter replaces the old one on each update, shown as a horizontal, non-reversed
        // list.
        rvVaultedPayments.setAdapter(lAdapter);
        rvVaultedPayments.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        lAdapter.notifyDataSetChanged();
    }

    /**
     * Shows an alert whose text depends on pSuggestSettings, with a Cancel button that does
     * nothing and a Settings button that opens the system settings under
     * CODE_REQUEST_OPEN_SETTINGS.
     */
    public static final void onShowVaultedSecurityFailureDialog(final CoreActivity pCoreActivity, final boolean pSuggestSettings) {
        TXDAlertDialogBuilder lAlert = new TXDAlertDialogBuilder(pCoreActivity);
        if (pSuggestSettings) {
            lAlert.setMessage("This device does not meet the minimum security guidelines to use this feature.  Please enable Fingerprint or Keyguard or select an alternative payment method.");
        } else {
            lAlert.setMessage("This device does not meet the minimum security guidelines to use this feature.\nPlease set Fingerprint or Keyguard, or continue to make payment without saving your card.");
        }
        HashMap<Integer, Pair<String, DialogInterface.OnClickListener>> lClickListeners = new HashMap<Integer, Pair<String, DialogInterface.OnClickListener>>() {{
            put(DialogInterface.BUTTON_NEUTRAL, Pair.create("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                }
            }));
            put(DialogInterface.BUTTON_NEGATIVE, Pair.create("Settings", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    pCoreActivity.startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), CODE_REQUEST_OPEN_SETTINGS);
                }
            }));
        }};

        RootDialogHandler.getSingleton().show(pCoreActivity, lAlert, lClickListeners);
    }

    private void performVerificationOnVaultedCard(String nonce) {

        // Runs 3-D Secure on a saved card's nonce. After the lookup the overlay is hidden and
        // verification continues, and the verified result comes back through the listeners
        // registered on the BraintreeFragment.
        ThreeDSecure.performVerification(mBraintreeFragment, IOrderCardDetailsActivity.threeDSecureRequest(nonce, null),
                new ThreeDSecureLookupListener() {
                    @Override
                    public void onLookupComplete(ThreeDSecureRequest request, ThreeDSecureLookup lookup) {
                        hideMainProgressBar();
                        ThreeDSecure.continuePerformVerification(mBraintreeFragment, request, lookup);
                    }
                });
    }

    /**
     * Posts to the main looper, so network callbacks on any thread can hide the overlay.
     */
    private void hideMainProgressBar() {
        Runnable myRunnable = new Runnable() {
            public void run() {
                // This code will always run on the UI thread, therefore is safe to modify UI elements.
                mProgressOverlayLL.setVisibility(View.GONE);
            }
        };
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(myRunnable);
    }

    /**
     * Shows the overlay and asks the ordering client for a nonce from the card's token. On success
     * the nonce goes to 3-D Secure. On failure the API error is shown as an alert on the main
     * thread and the overlay is hidden.
     */
    private void onVaultedCardClicked(final DaoVaultedCard pCard) {

        GetNonceFromVaultedTokenCallback onGetNonceFromVaultTokenCallback = new GetNonceFromVaultedTokenCallback() {
            @Override
            public final void onRequestResult(iOrderClient pIOrderClient, ApiResponse pApiResponse, final String pNonce) {
                super.onRequestResult(pIOrderClient, pApiResponse, pNonce);
                performVerificationOnVaultedCard(pNonce);

            }

            @Override
            public final void onRequestFailed(JSONObject pJSONObject, final ApiError pApiError) {
                super.onRequestFailed(pJSONObject, pApiError);
                Runnable myRunnable = new Runnable() {
                    public void run() {
                        // This code will always run on the UI thread, therefore is safe to modify UI elements.
                        ((BaseActivity) getActivity()).alert(pApiError.getTitle(), pApiError.getMessage());
                    }
                };

                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(myRunnable);
                hideMainProgressBar();
            }
        };


        try {
            mProgressOverlayLL.setVisibility(View.VISIBLE);
            ((TXDApplication) getActivity().getApplication()).getIOrderClient().getNonceFromVaultedToken(pCard.getToken(), onGetNonceFromVaultTokenCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog, by back press or an outside tap, marks the sheet closed, as
        // hiding it by drag does.
        super.onCancel(dialogInterface);
        setBottomSheetOpen(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Expands the sheet on every resume; this needs mBehavior, which onCreateDialog takes from
        // the bottom-sheet container.
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Registers again on every resume, since hiding the sheet unregisters the instance; the
        // contains check stops duplicates.
        if(!mBraintreeFragment.getListeners().contains(this)) {
            mBraintreeFragment.addListener(this);
        }

        // For signed-in native-login users, buffered cards are rendered once the configuration
        // exists. Otherwise the cards API is queried, but only if it has not answered yet, so a
        // failed fetch is not retried on each resume.
        if (Accessor.getCurrent().isSignedIn() && StyleHelper.getInstance().isUseNativeLogin(getActivity())) {
            if (!getVaultedCardsBuffer().isEmpty() && isConfigFetched()) {
                setVerifiedUser(true);
                onVaultedPaymentsUpdate(getVaultedCardsBuffer(), true);
            } else if (!isQueriedCardsApi()) {
                onRefreshCardsFromApi();
            }
        }

        updateUI();

    }

    /**
     * Returns the email of a PayPal or Google Pay nonce, or null for any other nonce class or on a
     * reflection error. The exact runtime class is compared, not a subclass match.
     */
    private String getEmailFrom(PaymentMethodNonce pNonce) {
        String lEmail = null;
        Class[] lSummaryClasses = {PayPalAccountNonce.class, GooglePaymentCardNonce.class, GooglePaymentCardNonce.class};
        for (Class lEmailSummaryClass : lSummaryClasses) {
            if (lEmailSummaryClass.equals(pNonce.getClass())) {
                try {
                    lEmail = getEmailFrom(lEmailSummaryClass, pNonce);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return lEmail;
    }

    /**
     * Casts the nonce to the given class and calls its public getEmail method by reflection; the
     * method has to exist and return a String.
     */
    private final static <T extends PaymentMethodNonce> String getEmailFrom(Class<T> pEmailSummaryClass, final PaymentMethodNonce pNonce) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        final T lEmailSummary = pEmailSummaryClass.cast(pNonce);
        return (String) pEmailSummaryClass.getMethod("getEmail").invoke(lEmailSummary);
    }

    @Override
    public void onPaymentMethodNonceCreated(final PaymentMethodNonce pPaymentMethodNonce) {
        try {
            String lNonce = pPaymentMethodNonce.getNonce();
            Accessor.getCurrent().getCurrentBasket().nonce = lNonce;
            if (lNonce != null) {
                performBraintreePayment(pPaymentMethodNonce);
            }
        } catch (Exception lE) {
            Log.e("error", lE.getMessage());
        }
    }

    /**
     * Sends a nonce payment. A guest (not signed in) needs guest checkout enabled and a valid
     * email on the nonce; that email is saved as the account email, and otherwise an
     * unavailable-feature alert ends the attempt. Missing device data also ends it, with a fresh
     * collection for the next try. Pay-my-bill baskets use a separate endpoint without basket id,
     * time slot or table number.
     */
    public void performBraintreePayment(final PaymentMethodNonce pPaymentMethodNonce) {

        getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
            @Override
            public final void run(final Activity pActivity) {

                if (!Accessor.getCurrent().getPreferences().getIsSignedIn()) {
                    String lNonceEmail = getEmailFrom(pPaymentMethodNonce);
                    if (!StyleHelper.getInstance().getIsUseGuestCheckout() || !iOrderClient.isValidEntity(lNonceEmail)) {
                        ((BaseActivity) pActivity).alert("Feature Unavailable", "Unfortunately, this feature isn't currently available at " + Accessor.getCurrent().getCurrentVenue().getName() + ".");
                        return;
                    }
                    Accessor.getCurrent().getPreferences().setEmailAddress(lNonceEmail);
                }

                // Without device data the payment cannot be sent, so the user is told to retry and
                // collection starts again for the next attempt.
                if (mDeviceData == null) {
                    ((BaseActivity) pActivity).alert("Payment Error", "Unfortunately there has been an issue processing your payment (B512), please try again.");

                    // Collect the device data again for the next attempt.
                    DataCollector.collectDeviceData(mBraintreeFragment, new BraintreeResponseListener<String>() {
                        @Override
                        public void onResponse(String deviceData) {
                            mDeviceData = deviceData;
                        }
                    });

                    return;
                }

                if (!progD.isShowing()) {
                    RootDialogHandler.getSingleton().show((CoreActivity) pActivity, progD);
                }

                // The nonce's type label is sent with the payment so the server knows how it was
                // paid.
                final String lPaymentTypeLabel = pPaymentMethodNonce.getTypeLabel();

                if(!progD.isShowing()){
                    RootDialogHandler.getSingleton().show((CoreActivity) pActivity, progD);
                }

                try {
                    if(Accessor.getCurrent().getOrderingMode() == Basket.EOrderingMode.PAY_MY_BILL){
                        ((TXDApplication) getActivity().getApplication()).getIOrderClient().onMakeBrainTreePayMyBillPayment(
                                Accessor.getCurrent().getOrderingMode(),
                                Accessor.getCurrent().getCurrentVenueId(),
                                Accessor.getCurrent().getCurrentSalesArea().getId(),
                                Accessor.getCurrent().getCurrentBasket().nonce,
                                mDeviceData,
                                lPaymentTypeLabel,
                                mBrainTreePaymentCallback
                        );
                    }else {
                        ((TXDApplication) getActivity().getApplication()).getIOrderClient().onMakeBrainTreePayment(
                                Accessor.getCurrent().getOrderingMode(),
                                Accessor.getCurrent().getCurrentVenueId(),
                                Accessor.getCurrent().getCurrentSalesArea().getId().longValue(),
                                Accessor.getCurrent().getCurrentBasket().basketResponseId,
                                Accessor.getCurrent().getCurrentTimeSlot(),
                                Accessor.getCurrent().getCurrentBasket().getTableNumber(),
                                Accessor.getCurrent().getCurrentBasket().nonce,
                                mDeviceData,
                                lPaymentTypeLabel,
                                mBrainTreePaymentCallback
                        );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Charges a saved card after keyguard authentication. Device data has to be present, or the
     * B512 alert is shown, collection restarts and the lock is released at once. The saved card
     * itself is sent instead of a nonce, and the shared callback then does the thank-you or error
     * handling.
     */
    public void onPerformVaultedPayment(final DaoVaultedCard pVaultedCard, final AtomicBoolean pAtomicBoolean) {
        // The lock is checked and set inside one synchronized block on the card's shared flag. Two
        // quick taps on the same card list therefore start at most one payment request until the
        // request completes or fails, or the tap is refused for want of device data.
        synchronized (pAtomicBoolean) {
            if (pAtomicBoolean.get()) {
                return;
            }
            pAtomicBoolean.set(true);
            getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                @Override
                public final void run(Activity pActivity) {
                    if (mDeviceData == null) {
                        ((BaseActivity) pActivity).alert("Payment Error", "Unfortunately there has been an issue processing your payment (B512), please try again.");
                        DataCollector.collectDeviceData(mBraintreeFragment, new BraintreeResponseListener<String>() {
                            @Override
                            public void onResponse(String deviceData) {
                                mDeviceData = deviceData;
                            }
                        });
                        // The lock is released here because no request started, so the next tap
                        // can try again once device data arrives.
                        pAtomicBoolean.set(false);
                        return;
                    }

                    if (!progD.isShowing()) {
                        RootDialogHandler.getSingleton().show((CoreActivity) pActivity, progD);
                    }

                    // Releases the lock once the payment request has completed.
                    final Runnable lUnlockRunnable = new Runnable() {
                        @Override
                        public final void run() {
                            synchronized (pAtomicBoolean) {
                                pAtomicBoolean.set(false);
                            }
                        }
                    };

                    try {
                        ((TXDApplication) getActivity().getApplication()).getIOrderClient().onMakeBrainTreePayment(
                                Accessor.getCurrent().getOrderingMode(),
                                Accessor.getCurrent().getCurrentVenueId(),
                                Accessor.getCurrent().getCurrentSalesArea().getId().longValue(),
                                Accessor.getCurrent().getCurrentBasket().basketResponseId,
                                Accessor.getCurrent().getCurrentTimeSlot(),
                                Accessor.getCurrent().getCurrentBasket().getTableNumber(),
                                mDeviceData,
                                pVaultedCard,
                                new BrainTreePaymentCallback() {
                                    @Override
                                    public final void onRequestResult(iOrderClient pIOrderClient, ApiResponse pApiResponse, BrainTreePaymentResponse pBrainTreePaymentResponse) {
                                        // The shared callback runs first, so the thank-you or
                                        // error flow starts before another tap is accepted.
                                        mBrainTreePaymentCallback.onRequestResult(pIOrderClient, pApiResponse, pBrainTreePaymentResponse);
                                        lUnlockRunnable.run();
                                    }

                                    @Override
                                    public final void onRequestFailed(JSONObject pJSONObject, ApiError pApiError) {
                                        mBrainTreePaymentCallback.onRequestFailed(pJSONObject, pApiError);
                                        lUnlockRunnable.run();
                                    }
                                }
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A request that could not be built releases the lock too, or the card
                        // list would stay locked.
                        lUnlockRunnable.run();
                    }
                }
            });
        }
    }

    /**
     * Shared result handler for every payment request: it hides the progress indicators, shows a
     * thank-you or error flow, and on a result records the table and empties the basket.
     */
    private final BrainTreePaymentCallback mBrainTreePaymentCallback = new BrainTreePaymentCallback() {
        @Override
        public final void onRequestResult(iOrderClient pIOrderClient, ApiResponse pApiResponse, final BrainTreePaymentResponse pBrainTreePaymentResponse) {
            super.onRequestResult(pIOrderClient, pApiResponse, pBrainTreePaymentResponse);
            getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                @Override
                public final void run(final Activity pActivity) {

                    if(progD.isShowing()) {
                        progD.hide();
                    }

                    mProgressOverlayLL.setVisibility(View.GONE);

                    // When isSuccess() is true, the pay-my-bill thank-you is shown with the
                    // account number and leads to the home screen with the rating flag set.
                    // Otherwise the order thank-you flow below runs.
                    if(pBrainTreePaymentResponse.isSuccess()){

                            WebPaymentActivity.onThankPayMyBillUser((BaseActivity) pActivity, pBrainTreePaymentResponse.getAccountNumber(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                                        @Override
                                        public void run(Activity activity) {
                                            onFinishActivity(activity, new ArrayList<String>() {{add(UserOrdersFragment.OPEN_RATING_INTENT);}},"home");
                                        }
                                    });

                                }
                            });
                    }else{
                        String lAccountNumber = pBrainTreePaymentResponse.getAccountNumber();
                        final String lUniqueReference = pBrainTreePaymentResponse.getUniqueReference();
                        String lWaitTime = Integer.toString(Accessor.getCurrent().currentWaitTime());
                        // The wait time is sent as null when the ordering mode does not support
                        // wait times, so the thank-you omits it.
                        lWaitTime = !Accessor.getCurrent().getOrderingMode().isWaitTimeSupported() ? null : lWaitTime;

                        // A loyalty payment event is logged when the paid basket held any rewards.
                        if (Accessor.getCurrent().getCurrentBasket().getRewards().size() > 0) {
                            FirebaseAnalyticsLogs.logEventRegister(getActivity(), LoyaltyLogsType.LOYALTY_SUCCESSFUL_PAYMENT, 1L);
                        }
                        DialogInterface.OnClickListener lRatingClickHandler = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                                    @Override
                                    public void run(Activity activity) {
                                        onFinishActivity(activity, new ArrayList<String>() {{add(UserOrdersFragment.OPEN_RATING_INTENT);}});
                                    }
                                });
                            }
                        };

                        // Every carvery dialog choice opens my orders with the rating flag;
                        // sharing also sets the share flag.
                        final CarveryDialog.CarverDialogListener carverDialogListener = new CarveryDialog.CarverDialogListener() {
                            @Override
                            public void onContinue() {
                                onFinishActivity(pActivity, new ArrayList<String>() {{
                                    add(UserOrdersFragment.OPEN_RATING_INTENT);
                                }});
                            }

                            @Override
                            public void onShare() {
                                onFinishActivity(pActivity, new ArrayList<String>() {{
                                    add(UserOrdersFragment.OPEN_RATING_INTENT);
                                    add(UserOrdersFragment.OPEN_SHARE_INTENT);
                                }});
                            }

                            @Override
                            public void onClose() {
                                onFinishActivity(pActivity, new ArrayList<String>() {{
                                    add(UserOrdersFragment.OPEN_RATING_INTENT);
                                }});
                            }
                        };

                        DialogInterface.OnClickListener lShareClickHandler = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                                    @Override
                                    public void run(Activity activity) {
                                        onFinishActivity(activity, new ArrayList<String>() {{add(UserOrdersFragment.OPEN_RATING_INTENT);add(UserOrdersFragment.OPEN_SHARE_INTENT);}});
                                    }
                                });
                            }
                        };

                        // Carvery baskets get their own thank-you dialog; other baskets get the
                        // standard one with rating and share handlers.
                        if (CarveryHelper.isCarverybasket(true,false)) {
                            WebPaymentActivity.onThankCarverybasketUser((BaseActivity) pActivity, lAccountNumber, carverDialogListener);
                        } else {
                            WebPaymentActivity.onThankUser((BaseActivity) pActivity, lWaitTime, lAccountNumber, lUniqueReference, lRatingClickHandler, lShareClickHandler);
                        }
                    }
                    // For modes with table selection, the table number is saved with the current
                    // time so it can be offered again later.
                    if (Accessor.getCurrent().getOrderingMode().isTableSelectionSupported() && Accessor.getCurrent().getCurrentBasket().getTableNumber() != null) {
                        Accessor.getCurrent().getPreferences().setLastUsedTable(Accessor.getCurrent().getCurrentBasket().getTableNumber(), System.currentTimeMillis());
                    }
                    // The basket is emptied after the dialogs have been handed every value they
                    // need from it.
                    Accessor.getCurrent().getCurrentBasket().emptyBasket();
                    Accessor.getCurrent().setCurrentBasketResponseItems(null);
                }
            });
        }

        @Override
        public final void onRequestFailed(JSONObject pJSONObject, final ApiError pApiError) {
            super.onRequestFailed(pJSONObject, pApiError);
            getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                @Override
                public final void run(final Activity pActivity) {
                    if(progD.isShowing()) {
                        progD.hide();
                    }
                    mProgressOverlayLL.setVisibility(View.GONE);

                    // An HTTP code of -212 offers a way back to edit the basket by finishing the
                    // activity. Any other code shows a plain alert. The sheet is dismissed in both
                    // cases, so the button finishes the activity it was given, not getActivity().
                    if (pApiError.getHttpCode() == -212) {
                        TXDAlertDialogBuilder builder = new TXDAlertDialogBuilder(getActivity());
                        builder.setTitle("Payment Error");
                        builder.setMessage(pApiError.getMessage());
                        builder.setPositiveButton("Edit Basket", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pActivity.finish();
                            }
                        });
                        StyleHelper.getInstance().styleAlert(builder);
                        AlertDialog alert = builder.create();
                        RootDialogHandler.getSingleton().show((CoreActivity) pActivity, alert);
                    } else {
                        ((BaseActivity) getActivity()).alert("Payment Error", pApiError.getMessage());
                    }

                    // The sheet is dismissed after the alert has been queued against the activity,
                    // so the alert stays up.
                    dismissBottomSheetFragment();
                }
            });
        }
    };

    /**
     * Shows PayPal when the configuration enables it, and Google Pay only when the configuration
     * enables it and isReadyToPay confirmed it. The null checks are needed because this can run
     * before the views exist.
     */
    private void updateUI() {
        if(mBraintreeConfig!=null) {
            if (btnPaypalPay != null) {
                btnPaypalPay.setVisibility(mBraintreeConfig.isPayPalEnabled() ? View.VISIBLE : View.GONE);
            }
            if (mBraintreeConfig.getGooglePayment() != null && getActivity()!=null && btnGooglePayment!=null) {
                btnGooglePayment.setVisibility((mBraintreeConfig.getGooglePayment().isEnabled(getActivity().getApplicationContext()) && enableGooglePayment) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs again once the activity exists, since the Google Pay check needs an application
        // context.
        updateUI();
    }

    @Override
    public void onConfigurationFetched(final Configuration pConfiguration) {
        // The flag is set at once, before the activity-bound work, so a dialog created in between
        // leaves the progress bar hidden.
        mConfigFetched = true;
        getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
            @Override
            public final void run(final Activity pActivity) {
                Log.d("TXD/API", "Configuration fetched on BottomSheet");
                mBraintreeConfig = pConfiguration;
                // NB: Interactions may be made with the UI.

                if(progD.isShowing()){
                    progD.hide();
                }

                // Signed-in native-login users get a cards fetch if nothing is known yet, or a
                // render of the buffer otherwise. Everyone else just loses the progress bar, as no
                // cards will load.
                if (Accessor.getCurrent().isSignedIn() && StyleHelper.getInstance().isUseNativeLogin(getActivity())) {
                    if (!isCardsKnown()) {
                        onRefreshCardsFromApi();
                    } else {
                        onVaultedPaymentsUpdate(getVaultedCardsBuffer(), true);
                    }
                } else {
                    getProgressBar().setVisibility(View.GONE);
                }

                updateUI();
            }
        });
    }

    /**
     * Cards count as known once the API has answered, even with none, or when the buffer already
     * holds cards.
     */
    private final boolean isCardsKnown() {
        return this.isQueriedCardsApi() || !this.getVaultedCardsBuffer().isEmpty();
    }

    @Override
    public void onCancel(int requestCode) {

        getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
            @Override
            public final void run(Activity pActivity) {

                if(progD.isShowing()) {
                    progD.hide();
                }
                mProgressOverlayLL.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onError(final Exception error) {

        getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
            @Override
            public final void run(Activity pActivity) {
                if(progD.isShowing()) {
                    progD.hide();
                }

                mProgressOverlayLL.setVisibility(View.GONE);

                if (error instanceof UnknownHostException) {
                    ((BaseActivity) pActivity).alert(APIError.noInternetConnectionError().getTitle(), APIError.noInternetConnectionError().getMessage());
                }
                if (error instanceof GooglePaymentException) {
                    Log.e("TXD/API", error.getMessage());
                } else if (error.getMessage() != null) {
                    // Braintree SDK error
                    if(!(error instanceof GooglePaymentException)) {
                        Log.e("TXD/API", error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The card-details screen was cancelled, so only the overlay has to be removed.
     */
    private void onCardDetailsCancel() {
        mProgressOverlayLL.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
            @Override
            public final void run(Activity pActivity) {
                // Request code 433 finishes to my orders with no extras. The result-code checks
                // below still run for it.
                if (requestCode == 433) {
                    getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                        @Override
                        public void run(Activity activity) {
                            onFinishActivity(activity);
                        }
                    });
                }

                // The settings screen's result is ignored. For other requests, a cancellation
                // clears the overlay and result code -212 finishes the activity.
                if (requestCode != CODE_REQUEST_OPEN_SETTINGS) {
                    switch (resultCode) {
                        case Activity.RESULT_CANCELED:
                            onCardDetailsCancel();
                            break;
                        case -212:
                            pActivity.finish();
                            break;
                        default:
                            // No interaction required.
                            break;
                    }
                }
            }
        });
    }

    private final void onFinishActivity(final Activity pActivity) {
        // Finishes to my orders with no extra flags.
        onFinishActivity(pActivity, null);
    }

    private final void onFinishActivity(final Activity pActivity, List<String> pExtras) {
        onFinishActivity(pActivity,pExtras,"");
    }

    /**
     * Restarts VenueActivity with CLEAR_TOP and a "fragment" extra, which defaults to "myOrders"
     * when pFragment is empty. Each extra string becomes a boolean extra set to true, and the
     * calling activity finishes. pFragment must not be null, since its length is read.
     */
    private final void onFinishActivity(final Activity pActivity, List<String> pExtras, final String pFragment) {
        Intent intent = new Intent(pActivity, VenueActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(pFragment.length() > 0 ) {
            intent.putExtra("fragment", pFragment);
        }else{
            intent.putExtra("fragment", "myOrders");
        }

        if (pExtras != null && pExtras.size() > 0) {
            for (String extra : pExtras) {
                intent.putExtra(extra, true);
            }
        }

        pActivity.startActivity(intent);
        pActivity.finish();
    }

    private void openCardDetailsActivity(boolean enableVaultedPaymentsOnLoad, Integer userCardCount) {
        // Does nothing without a configuration. Otherwise it shows the overlay, notifies the host,
        // marks an external non-vaulted payment and starts card details with the basket's client
        // token.
        if (isConfigFetched()) {
            mProgressOverlayLL.setVisibility(View.VISIBLE);
            if(bottomSheetFragmentListener!=null){bottomSheetFragmentListener.openIOrderActivity();}
            setMakingExtendedPayment(true);
            setPerformingVaultedPayment(false);
            openCardDetailsActivity(getActivity(), enableVaultedPaymentsOnLoad, userCardCount, getBraintreeConfig(), Accessor.getCurrent().getCurrentBasket().braintreeToken, null);
        }
    }

    /**
     * Starts IOrderCardDetailsActivity for a result.
     *
     * @param pActivity                    The activity from which to start IOrderCardDetailsActivity.
     * @param pEnableVaultedPaymentsOnLoad whether vaulted payments are enabled when the screen loads.
     * @param pUserCardCount               number of cards the user has saved, or null.
     * @param pBraintreeConfiguration      Braintree configuration. Mandatory.
     * @param pBraintreeClientToken        Braintree client token.
     * @param pExtras                      extras to pass on, or null.
     */
    public static void openCardDetailsActivity(Activity pActivity, boolean pEnableVaultedPaymentsOnLoad, Integer pUserCardCount, Configuration pBraintreeConfiguration, String pBraintreeClientToken, Bundle pExtras) {
        // Starts card details for request code 712 with the configuration's CVV, postcode and 3-D
        // Secure settings, the client token, the supported card types and whether to hide
        // save-card. A supplied pExtras bundle is filled in and reused rather than copied. The
        // configuration and its card configuration must be non-null.
        Intent lIntent = new Intent(pActivity, IOrderCardDetailsActivity.class);
        Bundle lExtras = pExtras == null ? new Bundle() : pExtras;
        lExtras.putBoolean("INTENTKEY_CARDCONFIG_CHALLENGECVV", pBraintreeConfiguration.isCvvChallengePresent());
        lExtras.putBoolean("INTENTKEY_CARDCONFIG_CHALLENGEPOSTCODE", pBraintreeConfiguration.isPostalCodeChallengePresent());
        lExtras.putBoolean("INTENTKEY_CARDCONFIG_USE3DSECURE", pBraintreeConfiguration.isThreeDSecureEnabled());
        lExtras.putBoolean("INTENTKEY_ENABLE_VAULTEDPAYMENTS_ON_LOAD", pEnableVaultedPaymentsOnLoad);
        lExtras.putString("INTENTKEY_BRAINTREE_TOKEN", pBraintreeClientToken);
        // Save-card is hidden unless the static flag says the last cards fetch verified the user.
        lExtras.putBoolean("INTENTKEY_HIDE_SAVE_CARD", !isVerifiedUser());
        lIntent.putExtras(lExtras);
        if (pUserCardCount != null)
            lIntent.putExtra("INTENTKEY_USER_NUM_VAULTED_CARDS", pUserCardCount);
        lIntent.putStringArrayListExtra("INTENTKEY_BRAINTREE_SUPPORTED_CARD_TYPES", new ArrayList<String>(pBraintreeConfiguration.getCardConfiguration().getSupportedCardTypes()));

        pActivity.startActivityForResult(lIntent, 712);
    }

    private final BraintreeFragment getBraintreeFragment() {
        return mBraintreeFragment;
    }

    private final ProgressBar getProgressBar() {
        return mProgressBar;
    }

    private final AtomicBoolean getAtomicBoolean() {
        return mAtomicBoolean;
    }

    private final List<DaoVaultedCard> getVaultedCardsBuffer() {
        return mVaultedCardsBuffer;
    }

    private final void setQueriedCardsApi(boolean pQueriedCardsApi) {

        mQueriedCardsApi = pQueriedCardsApi;
    }


    private final boolean isQueriedCardsApi() {
        return mQueriedCardsApi;
    }

    private final Configuration getBraintreeConfig() {
        return mBraintreeConfig;
    }

    /**
     * A configuration decoded from the client token counts as fetched too, so card details can
     * open before onConfigurationFetched arrives.
     */
    private final boolean isConfigFetched() {
        return mBraintreeConfig != null;
    }

    public boolean isBottomSheetOpen() {
        return isBottomSheetOpen;
    }

    public void setBottomSheetOpen(boolean bottomSheetOpen) {
        isBottomSheetOpen = bottomSheetOpen;
    }
    public static boolean isVerifiedUser() { return isVerifiedUser; }

    public void setVerifiedUser(boolean verifiedUser) { isVerifiedUser = verifiedUser; }

    public boolean isPerformingVaultedPayment() { return isPerformingVaultedPayment; }

    public void setPerformingVaultedPayment(boolean performingVaultedPayment) { isPerformingVaultedPayment = performingVaultedPayment; }

    public void setBottomSheetFragmentListener(BottomSheetFragmentListener pBottomSheetFragmentListener) {
        this.bottomSheetFragmentListener = pBottomSheetFragmentListener;
    }

    public boolean isMakingExtendedPayment() { return isMakingExtendedPayment; }

    public void setMakingExtendedPayment(boolean makingExtendedPayment) { isMakingExtendedPayment = makingExtendedPayment; }

    private void showDialog() {
        if (!progD.isShowing()) {
            RootDialogHandler.getSingleton().show((CoreActivity) getActivity(), progD);
        }
    }

    /**
     * True only when the progress dialog exists and is showing, which covers the time between
     * sending a payment and its callback.
     */
    public boolean isDuringPayment(){
        return !(progD == null || !progD.isShowing());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Notifies the host on every destroy, whatever the cause, so it can drop its reference to
        // this sheet.
        if(bottomSheetFragmentListener!=null) {
            bottomSheetFragmentListener.onBraintreeFragmentDismissed();
        }
    }
}
