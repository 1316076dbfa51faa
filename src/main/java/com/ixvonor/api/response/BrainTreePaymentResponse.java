package com.ixvonor.api.response;

/**
 * The result of a payment: success is set only for a pay-my-bill payment; an order payment gives
 * the account number and unique reference shown to the user.
 */
public final class BrainTreePaymentResponse {

    private final boolean mSuccess;
    private final String mAccountNumber;
    private final String mUniqueReference;

    /**
     * All three values are stored as given. Nothing ties them to the kind of payment, so a field
     * the caller did not fill holds whatever it passed, such as null.
     */
    public BrainTreePaymentResponse(final boolean pSuccess, final String pAccountNumber, final String pUniqueReference) {
        mSuccess = pSuccess;
        mAccountNumber = pAccountNumber;
        mUniqueReference = pUniqueReference;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public String getUniqueReference() {
        return mUniqueReference;
    }
}
