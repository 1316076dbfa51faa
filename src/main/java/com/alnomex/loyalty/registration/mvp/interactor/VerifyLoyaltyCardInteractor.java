package com.alnomex.loyalty.registration.mvp.interactor;

import com.ixvonor.api.response.ApiError;
import com.obtavo.txdvenues.BaseActivity;

import java.util.Map;

/**
 * Links a loyalty card to the signed-in account (or verifies the linked one) and resends a card's
 * PIN.
 */
public interface VerifyLoyaltyCardInteractor {

    /**
     * pMessage is the server's message text, and it is empty when the reply has none.
     */
    interface Callback {

        void onSuccess(String pMessage);

        void onError(ApiError pApiError);
    }

    /**
     * pCredentials are the link form's fields (card number, PIN). pIsSelfLinking is true when the
     * account has no card yet.
     */
    void verifyLoyalty(boolean pIsSelfLinking, BaseActivity pActivity, Map<String, Object> pCredentials, Callback pCallback);

    /**
     * pCardNumber is sent as it is, with no format check before the request.
     */
    void resetPinLoyalty(BaseActivity pActivity, String pCardNumber, Callback pCallback);
}
