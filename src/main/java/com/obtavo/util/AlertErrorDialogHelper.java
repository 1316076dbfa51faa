/*
 * Turns an ApiError into alert texts and shows them in a themed dialog. The two text getters
 * return the no-cards strings when asked. Otherwise they return the error's own title or message,
 * falling back to the defaults when the error is null or its text fails
 * iOrderClient.isValidEntity. The dialog builder calls both with the no-cards flag off and styles
 * the builder through StyleHelper's singleton before creating the dialog. It then either shows the
 * dialog itself or hands it to RootDialogHandler. needToShowAlertErrorDialog lets callers skip the
 * alert for a null error or the no-cards code.
 */
package com.obtavo.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.utilities.RootDialogHandler;
import com.obtavo.txdvenues.CoreActivity;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.txdvenues.views.TXDAlertDialogBuilder;

/**
 * Texts and alerts for API errors.
 */
public class AlertErrorDialogHelper {

    /**
     * Server code meaning the account has no saved cards; it is a state, not a failure.
     */
    public static final int CODE_NO_CARDS = -968;

    /**
     * Fallbacks for a missing error or missing text; the no-cards pair is used only when a caller
     * passes pIsNoCards true.
     */
    public static final String DEFAULT_ERROR_TITLE = "Error";
    public static final String DEFAULT_ERROR_MESSAGE = "Something went wrong. Please try again.";
    public static final String NO_CARDS_TITLE = "No Payment Methods";
    public static final String NO_CARDS_MESSAGE = "You have no saved payment methods.";

    /**
     * A failure the user is told about in an alert: every error except the no-cards state.
     */
    public static boolean needToShowAlertErrorDialog(ApiError pApiError) {
        return pApiError != null && pApiError.getHttpCode() != CODE_NO_CARDS;
    }

    public static String getTitleError(ApiError pApiError, boolean pIsNoCards) {
        if (pIsNoCards) {
            return NO_CARDS_TITLE;
        }
        return pApiError != null && iOrderClient.isValidEntity(pApiError.getTitle()) ? pApiError.getTitle() : DEFAULT_ERROR_TITLE;
    }

    public static String getMessageError(ApiError pApiError, boolean pIsNoCards) {
        if (pIsNoCards) {
            return NO_CARDS_MESSAGE;
        }
        return pApiError != null && iOrderClient.isValidEntity(pApiError.getMessage()) ? pApiError.getMessage() : DEFAULT_ERROR_MESSAGE;
    }

    /**
     * With no listeners, tapping OK or cancelling only closes the dialog.
     */
    public static AlertDialog createAlertErrorDialog(Activity pActivity, ApiError pApiError) {
        return createAlertErrorDialog(pActivity, pApiError, null, null);
    }

    /**
     * Shows the error's title and message with an OK button.
     */
    public static AlertDialog createAlertErrorDialog(Activity pActivity, ApiError pApiError, DialogInterface.OnClickListener pOkListener, DialogInterface.OnCancelListener pCancelListener) {
        TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(pActivity);
        lBuilder.setTitle(getTitleError(pApiError, false));
        lBuilder.setMessage(getMessageError(pApiError, false));
        lBuilder.setPositiveButton("OK", pOkListener);
        lBuilder.setOnCancelListener(pCancelListener);
        StyleHelper.getInstance().styleAlert(lBuilder);
        AlertDialog lDialog = lBuilder.create();
        // A CoreActivity gets the dialog shown through RootDialogHandler's singleton, and the
        // caller receives whatever that call returns; any other activity shows the dialog right
        // here.
        if (pActivity instanceof CoreActivity) {
            return RootDialogHandler.getSingleton().show((CoreActivity) pActivity, lDialog);
        }
        lDialog.show();
        return lDialog;
    }
}
