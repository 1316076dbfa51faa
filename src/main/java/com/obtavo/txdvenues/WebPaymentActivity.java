package com.obtavo.txdvenues;

import android.content.DialogInterface;

import com.alnomex.carvery.CarveryDialog;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.utilities.RootDialogHandler;
import com.obtavo.txdvenues.fragments.venue.BottomSheetPaymentFragment;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.txdvenues.views.TXDAlertDialogBuilder;

/**
 * The thank-you dialogs shown once a payment is taken, by the payment sheet and the card screen.
 * Only these statics of the web payment screen are part of this app; the payments themselves run
 * through Braintree in the sheet and the card screen.
 */
public final class WebPaymentActivity {

    /**
     * Holds only statics, so it is never instantiated.
     */
    private WebPaymentActivity() {
    }

    /**
     * The order thank-you: the order number, the reference and, when the ordering mode has one,
     * the wait time. "OK" runs pRatingClickListener, "Share" pShareClickListener.
     */
    public static void onThankUser(BaseActivity pActivity, String pWaitTime, String pAccountNumber, String pUniqueReference,
                                   DialogInterface.OnClickListener pRatingClickListener, DialogInterface.OnClickListener pShareClickListener) {
        // Order of the text: thanks, order number, the reference only when
        // iOrderClient.isValidEntity accepts it, and the wait only when one is given. For example,
        // with a wait of "15" the message ends "\nEstimated wait: 15 mins".
        StringBuilder lMessage = new StringBuilder(BottomSheetPaymentFragment.MESSAGE_THANKS);
        lMessage.append("\n\nOrder number: ").append(pAccountNumber);
        if (iOrderClient.isValidEntity(pUniqueReference)) {
            lMessage.append("\nReference: ").append(pUniqueReference);
        }
        // A null wait leaves the line out, so callers pass null for ordering modes without a wait
        // time.
        if (pWaitTime != null) {
            lMessage.append("\nEstimated wait: ").append(pWaitTime).append(" mins");
        }
        TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(pActivity);
        lBuilder.setTitle("Thank You");
        lBuilder.setMessage(lMessage.toString());
        // Not cancelable, so back or an outside tap cannot close it without one of the buttons
        // running its listener.
        lBuilder.setCancelable(false);
        lBuilder.setPositiveButton("OK", pRatingClickListener);
        lBuilder.setNeutralButton("Share", pShareClickListener);
        // Styling acts on the builder, so it has to come before create().
        StyleHelper.getInstance().styleAlert(lBuilder);
        RootDialogHandler.getSingleton().show(pActivity, lBuilder.create());
    }

    /**
     * The thank-you of a carvery basket, which tells where to collect the meal.
     */
    public static void onThankCarverybasketUser(BaseActivity pActivity, String pAccountNumber, CarveryDialog.CarverDialogListener pListener) {
        CarveryDialog.show(pActivity, pAccountNumber, pListener);
    }

    /**
     * The thank-you of a paid bill, with the bill's account number; "OK" runs pClickListener.
     */
    public static void onThankPayMyBillUser(BaseActivity pActivity, String pAccountNumber, DialogInterface.OnClickListener pClickListener) {
        TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(pActivity);
        lBuilder.setTitle("Thank You");
        // Same flow as the order thank-you but with no reference, wait or Share button.
        lBuilder.setMessage("Thank you for your payment.\n\nAccount number: " + pAccountNumber);
        lBuilder.setCancelable(false);
        lBuilder.setPositiveButton("OK", pClickListener);
        StyleHelper.getInstance().styleAlert(lBuilder);
        RootDialogHandler.getSingleton().show(pActivity, lBuilder.create());
    }
}
