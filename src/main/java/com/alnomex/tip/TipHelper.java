/*
 * Static helpers that read tip state from the current basket and venue through Accessor. Tipping
 * counts as supported only when the style allows it and the basket has a non-empty
 * basketResponseId, and getTippingVisibility maps that to VISIBLE or GONE. Amounts are formatted
 * as currency in the venue locale, and a zero total leads to an informational dialog through
 * BaseDialogHelper.
 */
package com.alnomex.tip;

import android.view.View;

import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.CoreActivity;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.alnomex.util.BaseDialogHelper;

import java.text.NumberFormat;

public class TipHelper {

    /**
     * Callback carrying a chosen tip amount and its percentage as text.
     */
    public interface TipListener {
        void onTipReturned(double tipAmount, String tipPercentage);
    }

    public static boolean isTippingSupport() {
        return StyleHelper.getInstance().supportTip() && Accessor.getCurrent().getCurrentBasket().basketResponseId != null && Accessor.getCurrent().getCurrentBasket().basketResponseId.length() > 0;
    }

    public static void resetTip() {
        Accessor.getCurrent().getCurrentBasket().tip = 0d;
    }

    public static int getTippingVisibility() {
        return isTippingSupport() ? View.VISIBLE : View.GONE;
    }

    public static String getTipValueText(Double itemsTotal) {
        String currentTip = "-";

        // Order of checks: a positive tip is shown formatted; otherwise a total of exactly 0 gives
        // "Not available"; a null total, or a positive total with no tip, leaves "-".
        if (Accessor.getCurrent().getCurrentBasket().tip != null && Accessor.getCurrent().getCurrentBasket().tip > 0)
            currentTip = getCurrentTipValue();
        else if (itemsTotal != null && itemsTotal == 0)
            currentTip = "Not available";
        return currentTip;
    }

    public static String getCurrentTipValue() {
        return NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale()).format(Accessor.getCurrent().getCurrentBasket().tip);
    }

    public static String getTipValue(double amount) {
        return NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale()).format(amount);
    }

    /**
     * A null, zero or negative total blocks the sheet, the same zero case that shows "Not
     * available".
     */
    public static boolean canOpenTippingSheet(Double itemsTotal) {
        return itemsTotal != null && itemsTotal > 0;
    }

    public static void showUnavailableTippingDialog(CoreActivity activity) {
        final String title = "Tipping Unavailable";
        // getTipValue(0) renders zero in the venue's currency, so the message names the total in
        // local format.
        final String message = "Tips cannot be applied because the total is " + getTipValue(0) + ".";

        final String positive = "ok";

        BaseDialogHelper.openDialog(activity, title, message, positive);
    }

}
