package com.obtavo.txdvenues.views;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert builder (an AppCompat alert in the app theme).
 */
public class TXDAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Uses the context's own theme, since no theme id is passed.
     */
    public TXDAlertDialogBuilder(Context pContext) {
        super(pContext);
    }
}
