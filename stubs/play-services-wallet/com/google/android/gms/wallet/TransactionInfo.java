package com.google.android.gms.wallet;

/**
 * Stand-in for Google Play services' TransactionInfo (com.google.android.gms:play-services-wallet),
 * which no registry here serves. It keeps the members the payment sheet calls (newBuilder and the
 * builder's setters) and the getters Braintree's GooglePaymentRequest reads. Google Pay itself
 * cannot be reached here: without the rest of play-services-wallet Braintree reports Google Pay as
 * not ready, so the sheet keeps its Google Pay button hidden.
 */
public final class TransactionInfo {

    private String mTotalPrice;
    private int mTotalPriceStatus;
    private String mCurrencyCode;

    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getTotalPrice() {
        return mTotalPrice;
    }

    public int getTotalPriceStatus() {
        return mTotalPriceStatus;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public static final class Builder {

        private final TransactionInfo mInfo = new TransactionInfo();

        private Builder() {
        }

        public Builder setTotalPrice(String pTotalPrice) {
            mInfo.mTotalPrice = pTotalPrice;
            return this;
        }

        public Builder setTotalPriceStatus(int pTotalPriceStatus) {
            mInfo.mTotalPriceStatus = pTotalPriceStatus;
            return this;
        }

        public Builder setCurrencyCode(String pCurrencyCode) {
            mInfo.mCurrencyCode = pCurrencyCode;
            return this;
        }

        /**
         * Play services refuses a missing currency code or an unpriced FINAL status; this checks
         * nothing.
         */
        public TransactionInfo build() {
            return mInfo;
        }
    }
}
