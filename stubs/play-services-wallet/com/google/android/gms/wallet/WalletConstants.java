package com.google.android.gms.wallet;

/**
 * Stand-in for Google Play services' WalletConstants (com.google.android.gms:play-services-wallet),
 * which no registry here serves: only the price status the payment sheet uses, with the value
 * Braintree's GooglePaymentRequest reads as "FINAL".
 */
public final class WalletConstants {

    public static final int TOTAL_PRICE_STATUS_FINAL = 3;

    private WalletConstants() {
    }
}
