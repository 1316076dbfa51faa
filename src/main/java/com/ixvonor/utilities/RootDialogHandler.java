package com.ixvonor.utilities;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.obtavo.txdvenues.CoreActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shows the app's dialogs and keeps track of them, so that they can all be dismissed at once.
 */
public class RootDialogHandler {

    /**
     * Key of the button map whose listener runs when the dialog is dismissed, after any button.
     */
    public static final int KEY_ON_DISMISS = -503;

    private static final RootDialogHandler SINGLETON = new RootDialogHandler();

    /**
     * The list has no lock, so every call must come from the same thread. Weak references let a
     * forgotten dialog of a destroyed activity be collected.
     */
    private final List<WeakReference<Dialog>> mDialogs = new ArrayList<>();

    private RootDialogHandler() {
    }

    public static RootDialogHandler getSingleton() {
        return SINGLETON;
    }

    /**
     * Shows the dialog (unless it already shows) and keeps it until it is dismissed.
     */
    public <D extends Dialog> D show(CoreActivity pActivity, D pDialog) {
        // Pruning first drops collected and closed dialogs, so the list does not grow with every
        // dialog shown.
        prune();
        // A dialog passed twice is tracked twice. dismissAllAlertDialogs copes, because dismissing
        // a closed dialog does nothing.
        mDialogs.add(new WeakReference<Dialog>(pDialog));
        // No window is opened for a finishing activity. The dialog is still tracked and returned,
        // and the next prune drops it.
        if (!pDialog.isShowing() && !pActivity.isFinishing()) {
            pDialog.show();
        }
        return pDialog;
    }

    /**
     * Builds the dialog with the given buttons (keys BUTTON_POSITIVE, BUTTON_NEGATIVE and
     * BUTTON_NEUTRAL to label and listener) and shows it. The listener under KEY_ON_DISMISS (-503)
     * runs when the dialog is dismissed, whichever way.
     */
    public AlertDialog show(CoreActivity pActivity, AlertDialog.Builder pBuilder, Map<Integer, Pair<String, DialogInterface.OnClickListener>> pButtons) {
        // Keys other than the three buttons and KEY_ON_DISMISS are ignored.
        for (final Map.Entry<Integer, Pair<String, DialogInterface.OnClickListener>> lEntry : pButtons.entrySet()) {
            final Pair<String, DialogInterface.OnClickListener> lButton = lEntry.getValue();
            switch (lEntry.getKey()) {
                case DialogInterface.BUTTON_POSITIVE:
                    pBuilder.setPositiveButton(lButton.first, lButton.second);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    pBuilder.setNegativeButton(lButton.first, lButton.second);
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    pBuilder.setNeutralButton(lButton.first, lButton.second);
                    break;
                case KEY_ON_DISMISS:
                    pBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface pDialog) {
                            // The dismiss entry may carry a null listener, which installs a
                            // dismiss hook that does nothing.
                            if (lButton.second != null) {
                                // which is KEY_ON_DISMISS, so a shared listener can tell the
                                // dismissal from a button press.
                                lButton.second.onClick(pDialog, KEY_ON_DISMISS);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        return show(pActivity, pBuilder.create());
    }

    /**
     * Dismisses every dialog shown through this handler that still shows.
     */
    public void dismissAllAlertDialogs() {
        // The showing dialogs are copied and the list is cleared before any dismiss. A dismiss
        // listener that calls show therefore neither changes the list mid-loop nor has its new
        // dialog cleared.
        List<Dialog> lShowing = new ArrayList<>();
        for (WeakReference<Dialog> lReference : mDialogs) {
            Dialog lDialog = lReference.get();
            if (lDialog != null && lDialog.isShowing()) {
                lShowing.add(lDialog);
            }
        }
        mDialogs.clear();
        for (Dialog lDialog : lShowing) {
            lDialog.dismiss();
        }
    }

    private void prune() {
        for (Iterator<WeakReference<Dialog>> lIterator = mDialogs.iterator(); lIterator.hasNext(); ) {
            Dialog lDialog = lIterator.next().get();
            // Dialogs that were never shown, or are already closed, are dropped here too.
            if (lDialog == null || !lDialog.isShowing()) {
                lIterator.remove();
            }
        }
    }
}
