/*
 * Builds and shows the carvery thank-you alert. The order number is put into the message with
 * String.format, and three listener calls are wired to the two buttons and to cancelling. The
 * builder is styled through StyleHelper, and the created dialog is shown through RootDialogHandler
 * rather than directly.
 */
package com.alnomex.carvery;

import android.content.DialogInterface;

import com.ixvonor.utilities.RootDialogHandler;
import com.obtavo.txdvenues.CoreActivity;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.txdvenues.views.TXDAlertDialogBuilder;

/**
 * The thank-you shown after a carvery basket is paid: the order number and where to collect it.
 */
public class CarveryDialog {

    public interface CarverDialogListener {
        void onContinue();

        void onShare();

        void onClose();
    }

    /**
     * "Continue" and "Share" run their listener methods; cancelling the dialog runs onClose.
     */
    public static void show(CoreActivity activity, String accountNumber, final CarverDialogListener listener) {
        TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(activity);
        lBuilder.setTitle("Thank you")
                .setMessage(String.format("Your order number is %s. Please show it at the carvery counter to collect your meal.", accountNumber))
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onContinue();
                    }
                })
                .setNeutralButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onShare();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Pressing either button dismisses the dialog without cancelling it, so
                        // onClose comes only from a cancel such as the back key.
                        listener.onClose();
                    }
                });
        // Styling works on the builder, so it has to come before create().
        StyleHelper.getInstance().styleAlert(lBuilder);
        RootDialogHandler.getSingleton().show(activity, lBuilder.create());
    }
}
