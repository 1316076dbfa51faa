package com.alnomex.util;

import android.content.DialogInterface;

import com.ixvonor.utilities.RootDialogHandler;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.CoreActivity;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.txdvenues.views.TXDAlertDialogBuilder;

/**
 * The table prompts shown before payment in order-and-pay.
 */
public class TableDialogHelper {

    /**
     * Asks whether the user is still at the basket's table. "Yes" runs pStillAtTable, the change
     * button runs pPickTable. The dialog can be cancelled only when pCancel is given.
     */
    public static void onShouldPromptUserStillInTable(CoreActivity activity, DialogInterface.OnClickListener pStillAtTable,
                                                      DialogInterface.OnClickListener pPickTable, DialogInterface.OnCancelListener pCancel) {
        final String lPhrase = StyleHelper.getInstance().getTablePhrase();
        // A basket without a table number gives a title with nothing after the phrase.
        final String lTable = Accessor.getCurrent().getCurrentBasket().getTableNumber();
        TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(activity);
        // The phrase is lowercased inside sentences, but the button label keeps it as configured.
        lBuilder.setTitle(String.format("Still at %s %s?", lPhrase.toLowerCase(), lTable != null ? lTable : ""))
                .setMessage(String.format("Please confirm your %s before you pay.", lPhrase.toLowerCase()))
                .setPositiveButton("Yes", pStillAtTable)
                .setNeutralButton(String.format("Change %s", lPhrase), pPickTable)
                .setCancelable(pCancel != null)
                .setOnCancelListener(pCancel);
        // Styling works on the builder, so it has to run before create().
        StyleHelper.getInstance().styleAlert(lBuilder);
        RootDialogHandler.getSingleton().show(activity, lBuilder.create());
    }

    /**
     * Asks the user to pick a table; the only button runs pPickTable.
     */
    public static void onShouldPromptUserToPickTable(CoreActivity activity, DialogInterface.OnClickListener pPickTable) {
        final String lPhrase = StyleHelper.getInstance().getTablePhrase();
        // Here the phrase is lowercased in the title and the message, but not in the button label.
        BaseDialogHelper.openDialog(activity, String.format("Choose your %s", lPhrase.toLowerCase()),
                String.format("Your order needs a %s number before you pay.", lPhrase.toLowerCase()),
                String.format("Choose %s", lPhrase), pPickTable);
    }
}
