/*
 * Lists the calls the bill presenter uses to drive the bill screen: tip, subtotal, balance and
 * pay-button text, the item list, refresh and button state, progress dialogs, the tip and payment
 * sheets, and sign-in navigation. BillScreenActivity implements it.
 */
package com.alnomex.paymybill.bilscreen.mvp.view;

import com.ixvonor.data.BillItem;
import com.ixvonor.data.DaoVaultedCard;
import com.obtavo.txdvenues.fragments.venue.BottomSheetPaymentFragment;
import com.alnomex.tip.TipHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface BillView {
    void setTipAmount(String pTippingValue);

    /**
     * textcolor is a colour value and iconVisibility a View visibility constant; both are applied
     * as given.
     */
    void updateTipValue(String tipValue, boolean strikethrough, boolean showChevron, int textcolor, int iconVisibility);

    void updateSubTotalText(String subtotal);

    void updateOutstandingBalanceText(String balance);

    void updateSubmitButton(String lPrev, String lEnd, String basketTotal);

    void showTipDialog(TipHelper.TipListener pTipListener, double pBasketTotal);

    void setToolBarName(String pTitle, String pVenueName);

    void onShowPaymentFragment(BottomSheetPaymentFragment pFragment, ArrayList<DaoVaultedCard> pVaultedCard);

    void showProgressDialog(String pMessage);

    void hideProgressDialog();

    /**
     * The arguments are stored in the sign-in bundle so the payment step can carry on after
     * sign-in.
     */
    void goToSignInScreen(Long pAccountID, double tip, double total, int pTabelNumber);

    void showAlert(String title, String msg);

    void updateData(final List<BillItem> myDataset, final Map<Integer, Integer> courseMap);

    void hideRefreshing();

    void disableProceedToPaymentButton();

    void enableProceedToPaymentButton();
}
