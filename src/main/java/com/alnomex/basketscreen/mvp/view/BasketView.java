package com.alnomex.basketscreen.mvp.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;

import com.obtavo.txdvenues.CoreActivity;

/**
 * View contract for the basket screen; the presenter drives all UI changes through these methods.
 */
public interface BasketView {

    void disableProceedToPaymentButton();

    void enableProceedToPaymentButton();

    /**
     * Shows a delete prompt and runs doDelete or doNotDelete depending on the user's choice; the
     * dialog is returned so the caller can dismiss it.
     */
    AlertDialog onShowCountableDelete(CoreActivity activity, String title, int showPrompt,
                                      Runnable doDelete, Runnable doNotDelete);

    void closeActivity();

    void backFromMyBasketToMyOrder();

    void refreshBasketList();

    void showConfirmationDialog(String title, String msg, String ok, DialogInterface.OnClickListener listener);

    void closeErrorDialog();

    /**
     * Updates the tip row together with the proceed button state and the colour and icon of the
     * add-tip control, so they stay consistent.
     */
    void updateTipValue(String title, boolean proceedToPaymentEnabled, boolean addTipMethodEnabled, int addTipMethodTextColor, int addTipMethodIcon);

    void hideBottomFragment();

    void openTipSheet();

    void updateSubTotalText(String text);

    void setBasketables();

    void notifyBasketRemoveItems(int positon);

    void updateWaitingTime();

    void changeTimeSlotBackground(TransitionDrawable transitionDrawable);

    void updateSubmitButton(String waitingTime, String buttonTitle, String initials);

    /**
     * This overload has both a positive and a cancel button, each with its own listener.
     */
    void showErrorDialog(String title, String msg, String ok, String cancel,DialogInterface.OnClickListener listener,DialogInterface.OnClickListener cancelClicklistener);

    void onNavigateToSignInScreen(Bundle bundle);

    void setTipVisibility(int singleTable);

    void openTablePicker(int requestTablePromptScreenForTips);

    void refreshData();

    void proceedToPayment();

    void updateOptionMenu();

    int getbtnOrderResponseVisibility();

    void startIntent(Intent intent, int requestCode);

    /**
     * Registers resultListener for the given activity request code before the result comes back.
     */
    void onAnticipateResult(Integer activityResult, CoreActivity.IActivityResultListener resultListener);

    boolean getIsEditing();

    void notifyAdapter();

    void toggleEditing(boolean isEditing);

    void dismissBraintreeFragment();

    /**
     * This overload takes a cancel listener for dismissal instead of a second button.
     */
    void showErrorDialog(String title, String msg, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener);

    void showAlert(String title, String detail_basket_tab_pan_cancelled);

    void googlePaymentScreenIsOpened();

    void goToSignInScreen(String email,String password);
}
