/*
 * Builds the basket screen's alerts with fixed English text and hands each one to
 * BaseDialogHelper.openDialog. The error and menu prompts only inform, with a single OK button.
 * The order-issue prompt reports its one button through IDialogSimple. The location and session
 * prompts both go through openTwoButtonDialog, which maps the neutral button to onNeutralClicked
 * and the positive button to onPositiveClicked. Every method is static and keeps no state, so a
 * listener is held only by the dialog's click handlers.
 */
package com.alnomex.basketscreen.dialogs;

import android.content.DialogInterface;

import com.obtavo.APIError;
import com.obtavo.txdvenues.CoreActivity;
import com.alnomex.util.BaseDialogHelper;

/**
 * The basket screen's prompts. Each one is shown through BaseDialogHelper, so it is styled and
 * tracked like every other alert.
 */
public class BasketDialog {

    /**
     * Listener of a dialog with a single button.
     */
    public interface IDialogSimple {
        void onButtonClicked();
    }

    /**
     * Listener of a dialog with a neutral and a positive button.
     */
    public interface IDialog {
        void onNeutralClicked();

        void onPositiveClicked();
    }

    public static void showErrorDialog(CoreActivity activity, APIError error) {
        // Title and message come straight from the API error, and this overload gets no click
        // listener, so OK reports nothing back.
        BaseDialogHelper.openDialog(activity, error.getTitle(), error.getMessage(), "OK");
    }

    public static void showChooseFromMenuDialog(CoreActivity activity) {
        BaseDialogHelper.openDialog(activity, "Choose from the menu",
                "Please choose where you are sitting from the menu before picking a table.", "OK");
    }

    public static void showOrderIssueDialog(CoreActivity activity, final IDialogSimple listener) {
        BaseDialogHelper.openDialog(activity, false, "Order issue",
                "There is an issue with your order. Please try again later.", "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener parameter is final so that this anonymous handler can
                        // capture it.
                        listener.onButtonClicked();
                    }
                });
    }

    public static void showTurnOnLocationDialog(CoreActivity activity, IDialog listener) {
        // onNeutralClicked answers "Not now" and onPositiveClicked answers "Settings".
        openTwoButtonDialog(activity, "Location services are off",
                "Turn on location services so that the venue can confirm you are there.",
                "Not now", "Settings", listener);
    }

    public static void showSessionExpiredDialog(CoreActivity activity, IDialog listener) {
        // onNeutralClicked answers "Clear Basket" and onPositiveClicked answers "Check Basket".
        openTwoButtonDialog(activity, "Session expired",
                "Your basket session has expired. Please check your basket again before paying.",
                "Clear Basket", "Check Basket", listener);
    }

    private static void openTwoButtonDialog(CoreActivity activity, String title, String message,
                                            String neutral, String positive, final IDialog listener) {
        // The neutral label and handler come before the positive pair, so swapping the two pairs
        // would wire each listener method to the other button.
        BaseDialogHelper.openDialog(activity, false, title, message, neutral, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onNeutralClicked();
            }
        }, positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onPositiveClicked();
            }
        }, false);
    }
}
