/*
 * Declares what the basket screen must offer its presenter: button enabling, dialogs, list
 * refreshes, tip and subtotal text, navigation, and activity starts with request codes. The
 * presenter calls into it and reads back a few view states, such as the editing flag and the
 * order-button visibility.
 */
package com.alnomex.basketscreen.mvp.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;

import com.obtavo.txdvenues.CoreActivity;

public interface BasketView {

    void disableProceedToPaymentButton();

    void enableProceedToPaymentButton();

    /**
     * Shows a delete prompt; its Remove button runs removeAll when quantity is 0 and
     * removeQuantity otherwise. The dialog is returned so the caller can dismiss it.
     */
    AlertDialog onShowCountableDelete(CoreActivity activity, String itemName, int quantity,
                                      Runnable removeAll, Runnable removeQuantity);

    void closeActivity();

    void backFromMyBasketToMyOrder();

    void refreshBasketList();

    void showConfirmationDialog(String title, String msg, String ok, DialogInterface.OnClickListener listener);

    void closeErrorDialog();

    /**
     * Updates the tip row: its text, strike-through, chevron, text colour and icon visibility.
     */
    void updateTipValue(String tipValue, boolean strikethrough, boolean showChevron, int textColor, int iconVisibility);

    void hideBottomFragment();

    void openTipSheet();

    void updateSubTotalText(String text);

    void setBasketables();

    void notifyBasketRemoveItems(int positon);

    void updateWaitingTime();

    void changeTimeSlotBackground(TransitionDrawable transitionDrawable);

    void updateSubmitButton(String prefix, String suffix, String amount);

    /**
     * This is one of two showErrorDialog overloads; it takes button labels and separate listeners
     * for the positive and cancel buttons.
     */
    void showErrorDialog(String title, String msg, String ok, String cancel,DialogInterface.OnClickListener listener,DialogInterface.OnClickListener cancelClicklistener);

    void onNavigateToSignInScreen(Bundle bundle);

    void setTipVisibility(int visibility);

    void openTablePicker(int requestCode);

    void refreshData();

    void proceedToPayment();

    void updateOptionMenu();

    int getbtnOrderResponseVisibility();

    /**
     * Starts an activity for a result; requestCode identifies that result when it is delivered
     * back.
     */
    void startIntent(Intent intent, int requestCode);

    void onAnticipateResult(Integer requestCode, CoreActivity.IActivityResultListener resultListener);

    boolean getIsEditing();

    void notifyAdapter();

    void toggleEditing(boolean isEditing);

    void dismissBraintreeFragment();

    /**
     * This overload takes no button labels and takes an OnCancelListener, which Android calls when
     * the dialog is cancelled rather than when a button is clicked.
     */
    void showErrorDialog(String title, String msg, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener);

    void showAlert(String title, String message);

    void googlePaymentScreenIsOpened();

    void goToSignInScreen(String key,String intentKey);
}
