/*
 * Builds and shows alert dialogs, with every overload funnelling into the nine-argument
 * openDialog. Buttons are added only for non-null text, and canDimiss adds a "Cancel" negative
 * button with a null listener. The builder is styled by StyleHelper, then the dialog it creates is
 * shown through RootDialogHandler. Overloads without isCancelable pass true, and all shorthand
 * overloads except the one taking canDimiss pass false for it.
 */
package com.alnomex.util;

import android.content.DialogInterface;

import com.ixvonor.utilities.RootDialogHandler;
import com.obtavo.txdvenues.CoreActivity;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.txdvenues.views.TXDAlertDialogBuilder;

public class BaseDialogHelper {

    /**
     * Overloads without isCancelable default it to true, which makes the dialog cancelable.
     */
    public static void openDialog(CoreActivity activity, String title, String message, String neutralBtnTxt,
                                  DialogInterface.OnClickListener neutralListener, String positiveBtnTxt, DialogInterface.OnClickListener positiveListener,
                                  boolean canDimiss) {
        // Forwards with isCancelable fixed to true.
        openDialog(activity, true, title, message, neutralBtnTxt, neutralListener, positiveBtnTxt, positiveListener,
                canDimiss);
    }

    public static void openDialog(CoreActivity activity, boolean isCancelable, String title, String message,
                                  String neutralBtnTxt, DialogInterface.OnClickListener neutralListener, String positiveBtnTxt,
                                  DialogInterface.OnClickListener positiveListener, boolean canDimiss) {

        TXDAlertDialogBuilder alertDialog = new TXDAlertDialogBuilder(activity);
        // isCancelable is passed straight to setCancelable, so true means the dialog can be
        // cancelled by back or outside touch.
        alertDialog.setTitle(title).setCancelable(isCancelable).setMessage(message);

        // A null text omits that button entirely, whatever listener is passed.
        if (neutralBtnTxt != null)
            alertDialog.setNeutralButton(neutralBtnTxt, neutralListener);
        if (positiveBtnTxt != null)
            alertDialog.setPositiveButton(positiveBtnTxt, positiveListener);
        if (canDimiss)
            alertDialog.setNegativeButton("Cancel", null);
        alertDialog.create();

        // Styling is applied to the builder before the create call whose dialog is shown.
        StyleHelper.getInstance().styleAlert(alertDialog);
        RootDialogHandler.getSingleton().show(activity, alertDialog.create());
    }

    /**
     * Single positive button with no listener and no Cancel button.
     */
    public static void openDialog(CoreActivity activity, String title, String message, String positiveBtnTxt) {
        openDialog(activity, title, message, null, null, positiveBtnTxt, null, false);
    }

    public static void openDialog(CoreActivity activity, String title, String message, String positiveBtnTxt, DialogInterface.OnClickListener positiveListener) {
        openDialog(activity, title, message, null, null, positiveBtnTxt, positiveListener, false);
    }

    /**
     * The only shorthand that lets a caller make a positive-only dialog non-cancelable.
     */
    public static void openDialog(CoreActivity activity, boolean isCancelable, String title, String message, String positiveBtnTxt, DialogInterface.OnClickListener positiveListener) {
        openDialog(activity, isCancelable, title, message, null, null, positiveBtnTxt, positiveListener, false);
    }

    public static void openDialog(CoreActivity activity, String title, String message, String positiveBtnTxt, DialogInterface.OnClickListener positiveListener, boolean canDimiss) {
        openDialog(activity, title, message, null, null, positiveBtnTxt, positiveListener, canDimiss);
    }

    /**
     * Parameter order differs from the full overload: positive text and listener come before the
     * neutral text, and the neutral button gets a listener that just dismisses the dialog.
     */
    public static void openDialog(CoreActivity activity, String title, String message,
                                  String positiveBtnTxt, DialogInterface.OnClickListener positiveListener,
                                  String neutralBtnTxt) {
        openDialog(activity, title, message, neutralBtnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, positiveBtnTxt, positiveListener, false);
    }
}
