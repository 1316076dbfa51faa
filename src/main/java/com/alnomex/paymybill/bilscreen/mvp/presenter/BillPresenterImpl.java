/*
 * Drives the pay-bill screen. It loads the bill for the account id taken from the intent, sorts
 * the items and groups their quantities by course, and shows the subtotal, the outstanding balance
 * and the payment button label. It lets the user add a tip and opens a Braintree payment sheet
 * after checking the network and sign-in. The outstanding balance, the tip and the account id live
 * in fields and are copied into the shared current basket before the sheet is shown. The
 * constructor clears the basket totals and starts loading saved cards. setIntent must come before
 * payment, because the bill load and the guest check both read the stored intent.
 */
package com.alnomex.paymybill.bilscreen.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.ixvonor.api.TXDIOrderClient;
import com.ixvonor.api.callback.GetCardsCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.GetCardsResponse;
import com.ixvonor.data.BillBasketItem;
import com.ixvonor.data.BillItem;
import com.ixvonor.data.DaoVaultedCard;
import com.ixvonor.data.Venue;
import com.obtavo.APIError;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.fragments.venue.BottomSheetPaymentFragment;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.util.Util;
import com.alnomex.basketscreen.dialogs.BasketDialog;
import com.alnomex.paymybill.bilscreen.mvp.interactor.BillInteractor;
import com.alnomex.paymybill.bilscreen.mvp.interactor.BillInteractorImpl;
import com.alnomex.paymybill.bilscreen.mvp.view.BillView;
import com.alnomex.paymybill.tablescreen.mvp.presenter.SelectTablePresenterImpl;
import com.alnomex.tip.TipHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillPresenterImpl implements BillPresenter {

    /**
     * Intent extra key whose double value restores the tip when the screen is opened with the
     * payment-sheet flag.
     */
    public static String INTENT_TIP = "IntentTip";
    public static String INTENT_TOTAL = "IntentTotal";

    private BillView billView;
    private BillInteractor interactor;

    /**
     * Holds the tip chosen most recently; it is added on top of totalToPay wherever a total is
     * shown.
     */
    private double tipAmount = 0.0;
    /**
     * Holds the outstanding balance from the last successful bill load and stays 0 until then. The
     * tip and payment logic all depend on it.
     */
    private double totalToPay = 0.0;
    /**
     * Stays null until the intent supplies an account; refresh does nothing while it is null or
     * not positive.
     */
    private Long accountId;

    private Intent intent;

    /**
     * Filled asynchronously by getCards and passed to the payment sheet as it is, so it may still
     * be empty if the request has not finished.
     */
    private ArrayList<DaoVaultedCard> cardList = new ArrayList<>();

    /**
     * Stays -1 until the intent carries a table number.
     */
    private int table = -1;

    private Accessor accessor;

    private BaseActivity activity;

    /**
     * Created on the first successful token request and reused afterwards, so the token is fetched
     * only once per presenter.
     */
    BottomSheetPaymentFragment mBottomSheetPaymentFragment;
    private String tipAdditionMethod;

    public BillPresenterImpl(BillView billView, BaseActivity activity) {
        // Clears the basket totals so amounts from an earlier basket don't carry into this bill.
        // It uses Accessor.getCurrent() directly because the accessor field is not set yet.
        resetValues();
        this.activity = activity;
        this.billView = billView;
        interactor = new BillInteractorImpl();
        getCards(activity);
        accessor = Accessor.getCurrent();
    }

    private void resetValues() {
        Accessor.getCurrent().getCurrentBasket().basketTotal = 0.0;
        Accessor.getCurrent().getCurrentBasket().tip = 0.0;
        Accessor.getCurrent().getCurrentBasket().grandTotal = 0.0;
        Accessor.getCurrent().getCurrentBasket().basketAmount = 0.0;
    }

    @Override
    public void onTipAreaClicked() {

        // When a tip is chosen, the listener stores it, writes the basket amounts and refreshes
        // the tip label. It then shows the balance as totalToPay plus the tip and updates the
        // button label.
        TipHelper.TipListener tipListener = new TipHelper.TipListener() {

            @Override
            public void onTipReturned(double tipCost, String tipPercent) {
                BillPresenterImpl.this.tipAmount = tipCost;
                setAmountValues();
                billView.setTipAmount(NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale()).format(BillPresenterImpl.this.tipAmount));
                updateTipValue();
                onOutstandingBalanceTotal(totalToPay + tipCost);
                updateSubmitButton(totalToPay, tipAmount);
                setAdditionTipMethod(tipPercent);
            }
        };

        // TipHelper decides from the outstanding balance whether the tip sheet may open; if not,
        // an explanatory dialog is shown instead.
        if (TipHelper.canOpenTippingSheet(totalToPay)) {
            billView.showTipDialog(tipListener, totalToPay);
        } else {
            TipHelper.showUnavailableTippingDialog(activity);
        }
    }

    @Override
    public void setAdditionTipMethod(String tipAdditionMethod) {
        this.tipAdditionMethod = tipAdditionMethod;
    }

    private void updateTipValue() {

        boolean isEnabled = false;
        boolean isClickable = false;
        int color = Util.findColor(StyleHelper.getInstance().getButtonBackgroundColor());
        int visibility = View.GONE;

        // With nothing outstanding, the tip area is grayed, visible and not clickable, and it is
        // enabled only if the basket already holds a tip. Otherwise it is clickable and hidden.
        if (totalToPay == 0.0) {
            isEnabled = accessor.getCurrentBasket().tip > 0.0;
            isClickable = false;
            color = Color.GRAY;
            visibility = View.VISIBLE;
        } else {
            isEnabled = false;
            isClickable = true;
            visibility = View.GONE;
        }

        billView.updateTipValue(TipHelper.getTipValueText(totalToPay), isEnabled, isClickable, color, visibility);
    }

    /**
     * The basket tip is counted only while something is outstanding, and the result is written to
     * grandTotal. For example, a balance of 20 with a tip of 3 gives 23, and a balance of 0 with a
     * tip of 3 gives 0.
     */
    private double getBasketCost() {
        double tipCost = 0.0;

        if (totalToPay > 0.0) {
            tipCost = Accessor.getCurrent().getCurrentBasket().tip;
        }

        Accessor.getCurrent().getCurrentBasket().grandTotal = totalToPay + tipCost;

        return Accessor.getCurrent().getCurrentBasket().grandTotal;
    }

    private Intent getIntent() {
        return intent;
    }

    @Override
    public void setIntent(Intent intent, BaseActivity activity) {
        this.intent = intent;

        Bundle extras = intent.getExtras();

        // Reopening with the payment-sheet flag restores the tip from INTENT_TIP, defaulting to 0,
        // into both the field and the basket before the bill loads.
        if(getIntent().hasExtra("INTENTKEY_OPEN_PAYMENTSHEET")) {
            tipAmount = getIntent().getDoubleExtra(INTENT_TIP, 0.0);
            Accessor.getCurrent().getCurrentBasket().tip = tipAmount;
            billView.setTipAmount(NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale()).format(tipAmount));
        }

        // An account id starts the bill load; the payment sheet may open when that load completes.
        if (extras.containsKey(SelectTablePresenterImpl.OPEN_ACCOUNT_ID)) {
            accountId = extras.getLong(SelectTablePresenterImpl.OPEN_ACCOUNT_ID);
            getListData(accountId, activity);
        }

        if (extras.containsKey(SelectTablePresenterImpl.TABEL_NUMBER)) {
            table = extras.getInt(SelectTablePresenterImpl.TABEL_NUMBER);
            setBarTitleWithVenueName(table);
        }
    }


    private final boolean isGuest() {
        // Checkout as a guest happens only when the style allows guest checkout and the intent's
        // guest flag is true.
        return getIntent().getExtras() != null && StyleHelper.getInstance().getIsUseGuestCheckout() && getIntent().getExtras().getBoolean("INTENTKEY_BASKET_CHECKOUT_AS_GUEST");
    }

    private void openPaymentSheet(BaseActivity activity) {

        boolean isConnectedToInternet = Accessor.getCurrent().isNetworkAvailable();
        boolean isSignedIn = isGuest() || Accessor.getCurrent().isSignedIn();

        // Network is checked before sign-in. The sign-in screen receives the account, tip, total
        // and table.
        if (!isConnectedToInternet) {
            showInternetPrompt(activity);
        } else if (!isSignedIn) {
            billView.goToSignInScreen(accountId, tipAmount, totalToPay, table);
        } else {
            proceedToPayment(activity);
        }
    }

    private void showInternetPrompt(BaseActivity activity) {
        BasketDialog.showErrorDialog(activity, APIError.noInternetConnectionError());
    }

    private void setAmountValues() {
        Accessor.getCurrent().getCurrentBasket().basketTotal = totalToPay;
        Accessor.getCurrent().getCurrentBasket().tip = tipAmount;
        Accessor.getCurrent().getCurrentBasket().grandTotal = totalToPay + tipAmount;
        Accessor.getCurrent().getCurrentBasket().basketAmount = totalToPay;
    }

    private void proceedToPayment(BaseActivity activity) {

        // Even when the cached sheet is reused, the basket amounts are rewritten, since the tip
        // may have changed since the sheet was created.
        if(mBottomSheetPaymentFragment != null){
            setAmountValues();
            billView.onShowPaymentFragment(mBottomSheetPaymentFragment, cardList);
        }else {

            // The first time, this requests a Braintree token for the current venue, builds a
            // BraintreeFragment from it and wraps that in the bottom payment sheet.
            TXDIOrderClient.getInstance().requestBrainTreeToken(Accessor.getCurrent().getCurrentVenueId(), new TXDIOrderClient.ResponseCallback() {
                @Override
                public void onAPIResponse(APIError error, JSONObject object) {
                    if (error == null) {
                        try {
                            Accessor.getCurrent().getCurrentBasket().braintreeToken = object.getString("braintreeToken");

                            // mBraintreeFragment is ready to use!
                            BraintreeFragment mBraintreeFragment = BraintreeFragment.newInstance(activity, Accessor.getCurrent().getCurrentBasket().braintreeToken);
                            mBottomSheetPaymentFragment = BottomSheetPaymentFragment.newInstance(mBraintreeFragment);
                            setAmountValues();
                            // The account number is written onto the basket only on this
                            // first-time path.
                            Accessor.getCurrent().getCurrentBasket().accountNumber = accountId;
                            billView.onShowPaymentFragment(mBottomSheetPaymentFragment, cardList);
                        } catch (InvalidArgumentException e) {
                            // There was an issue with your authorization string.
                            billView.showAlert("Unable to process payment", "Unfortunately your payment cannot be processed at this time. Please try again. (B500)");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            billView.showAlert("Unable to process payment", "Unfortunately your payment cannot be processed at this time. Please try again. (B500)");
                        }
                    } else {
                        // Uses a generic title when the API error has none, and shows the server
                        // message either way.
                        String title = error.getTitle() != null ? error.getTitle() : "Unable to process payment";
                        billView.showAlert(title, error.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onProceedToPaymentClicked(BaseActivity activity) {
        openPaymentSheet(activity);
    }

    @Override
    public void refresh(BaseActivity activity) {
        // Reloads only when a positive account id was received.
        if (accountId != null && accountId > 0) {
            getListData(accountId, activity);
        }
    }

    private void getCards(BaseActivity activity) {

        String xAuthToken = Accessor.getCurrent().getPreferences().getXAuthToken();
        // Fetches saved cards only with a valid auth token; otherwise cardList stays empty.
        if (iOrderClient.isValidEntity(xAuthToken)) {

            try {
                activity.getTXDApplication().getIOrderClient().getCards(xAuthToken, Accessor.getCurrent().getCurrentVenueId(), new GetCardsCallback() {
                    @Override
                    public final void onRequestResult(iOrderClient iOrderClient, ApiResponse apiResponse, GetCardsResponse response) {

                        super.onRequestResult(iOrderClient, apiResponse, response);

                        // Clears and refills the existing list instead of replacing it, because
                        // the same list object is handed to the payment sheet.
                        cardList.clear();
                        cardList.addAll(response.getVaultedCards());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setBarTitleWithVenueName(int table) {

        // For example, the phrase "Table" and table 5 give "Table Number 5".
        String title = StyleHelper.getInstance().getTablePhrase() + " Number " + table;
        Venue venue = Accessor.getCurrent().getCurrentVenue();
        // The city is appended unless it equals the venue name, ignoring case. "Leeds" in Leeds
        // gives "Leeds"; "Harbour Bar" in Leeds gives "Harbour Bar, Leeds".
        String venueName = venue.getName().equalsIgnoreCase(venue.getCity()) ? venue.getName() : venue.getName() + ", " + venue.getCity();

        billView.setToolBarName(title, venueName);
    }


    private void getListData(long id, final BaseActivity activity) {
        billView.showProgressDialog("Retrieving the bill...");

        BillInteractor.BillInteractorCallback callback = new BillInteractor.BillInteractorCallback() {
            @Override
            public void onSuccess(List<BillItem> response, BillBasketItem basket) {
                // totalToPay is set first because updateTipValue and later tip and payment steps
                // read it.
                totalToPay = basket.getOutstandingBalanceToPay();
                prepareListToDisplay(response);
                updateSubmitButton(basket.getOutstandingBalanceToPay(), tipAmount);
                onUpdateSubTotal(basket.getAccountTotal());
                updateTipValue();
                onOutstandingBalanceTotal(basket.getOutstandingBalanceToPay() + tipAmount);
                billView.hideProgressDialog();

                // This check runs after onUpdateSubTotal has enabled the button, so a zero balance
                // disables it again.
                if (basket.getOutstandingBalanceToPay() == 0.0) {
                    billView.disableProceedToPaymentButton();
                } else {
                    billView.enableProceedToPaymentButton();
                    // Removes the flag before opening the sheet, so a later refresh does not
                    // reopen it.
                    if(getIntent().hasExtra("INTENTKEY_OPEN_PAYMENTSHEET")){
                        getIntent().removeExtra("INTENTKEY_OPEN_PAYMENTSHEET");
                        openPaymentSheet(activity);
                    }
                }
            }

            @Override
            public void onError(ApiError apiError) {
                billView.hideProgressDialog();
                billView.hideRefreshing();
                // Falls back to a generic title, stops both loading indicators and blocks payment.
                String title = apiError.getTitle() != null ? apiError.getTitle() : "We couldn't retrieve your bill";
                billView.showAlert(title, apiError.getMessage());
                billView.disableProceedToPaymentButton();
            }
        };
        interactor.retrievBill(id, activity, callback);
    }

    private void prepareListToDisplay(List<BillItem> response) {
        // Sorts bill items by ascending course id.
        Collections.sort(response, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                BillItem numOne = (BillItem) o1;
                BillItem numTwo = (BillItem) o2;

                return (numOne.getCourseId() > numTwo.getCourseId() ? 1 : (numOne.getCourseId() == numTwo.getCourseId() ? 0 : -1));

            }
        });

        // Sums quantities per course id. For example, items (course 1, qty 2), (course 1, qty 1)
        // and (course 2, qty 4) give {1=3, 2=4}.
        Map<Integer, Integer> courseMap = new HashMap<Integer, Integer>();
        for (BillItem item : response) {
            if (courseMap.containsKey(item.getCourseId())) {
                courseMap.put(item.getCourseId(), courseMap.get(item.getCourseId()) + item.getQuantity());
            } else {
                courseMap.put(item.getCourseId(), item.getQuantity());
            }
        }
        billView.hideRefreshing();
        billView.updateData(response, courseMap);
    }

    /**
     * The label shows the balance plus the tip in the venue locale's currency format.
     */
    public void updateSubmitButton(double outstandingBalance, double tip) {
        String mBalance = NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale()).format(outstandingBalance +
                                                                                                                                   tip);

        String textToDisplayBeforeCurrency = "Proceed to Payment (";
        String textToDisplayAfterCurrency = ")";

        billView.updateSubmitButton(textToDisplayBeforeCurrency, textToDisplayAfterCurrency, mBalance);
    }

    /**
     * Takes its amount from getBasketCost, so the tip is left out when nothing is outstanding, and
     * grandTotal is updated as a side effect.
     */
    public void updateSubmitButton() {
        double basketCost = getBasketCost();
        String mBalance = NumberFormat.getCurrencyInstance(accessor.getCurrentVenue().getVenueLocale()).format(
                basketCost);

        String textToDisplayBeforeCurrency = "Proceed to Payment (";
        String textToDisplayAfterCurrency = ")";

        billView.updateSubmitButton(textToDisplayBeforeCurrency, textToDisplayAfterCurrency, mBalance);
    }

    public final void onUpdateSubTotal(double tempAmount) {
        billView.updateSubTotalText(NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale()).format(tempAmount));
        // Enables payment whenever the subtotal is shown; callers that need it disabled must do so
        // afterwards.
        billView.enableProceedToPaymentButton();
    }

    public final void onOutstandingBalanceTotal(double tempAmount) {

        billView.updateOutstandingBalanceText(NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale()).format(
                tempAmount));
    }
}
