package com.obtavo.util;

import android.net.Uri;

/**
 * Builds the PayPal page that splits a paid order's total with friends.
 */
public class PayPalUrlCreator {

    /**
     * The page at pAccount (settings_paypal_url) asked for pTotal in pCurrencyCode for the venue.
     * The total may come formatted with its currency symbol and separators ("£1,234.50"): only the
     * amount goes into the URL ("1234.50").
     */
    public static String createUrlSplitPayPal(String pAccount, String pTotal, String pVenueName, String pCurrencyCode, String pDevice) {
        // Keeps only digits and separators: "£1,234.50" becomes "1,234.50".
        String lDigits = pTotal.replaceAll("[^0-9.,]", "");
        // The last separator counts as the decimal point only when exactly two digits follow it.
        // "1.234" has three, so it becomes "1234".
        int lDecimal = Math.max(lDigits.lastIndexOf('.'), lDigits.lastIndexOf(','));
        String lAmount = lDecimal >= 0 && lDigits.length() - lDecimal == 3
                ? lDigits.substring(0, lDecimal).replaceAll("[.,]", "") + "." + lDigits.substring(lDecimal + 1)
                : lDigits.replaceAll("[.,]", "");
        // appendQueryParameter encodes each value, so spaces or '&' in the venue name stay part of
        // that value.
        Uri.Builder lBuilder = Uri.parse(pAccount).buildUpon()
                .appendQueryParameter("amount", lAmount)
                .appendQueryParameter("currency_code", pCurrencyCode)
                .appendQueryParameter("item_name", pVenueName);
        // An empty device adds no parameter. pDevice must not be null.
        if (pDevice.length() > 0) {
            lBuilder.appendQueryParameter("device", pDevice);
        }
        return lBuilder.build().toString();
    }
}
