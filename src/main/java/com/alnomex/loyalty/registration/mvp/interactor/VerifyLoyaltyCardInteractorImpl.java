/*
 * Runs the two loyalty card calls through the application's iOrderClient and reports each through
 * the same Callback. verifyLoyalty passes the form fields and the self-linking flag on. On success
 * it stores the returned loyaltyCode in the preferences, then passes the returned message to
 * onSuccess. resetPinLoyalty only passes the message on. A failure of either call goes straight to
 * onError.
 */
package com.alnomex.loyalty.registration.mvp.interactor;

import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyLoyaltyCardInteractorImpl implements VerifyLoyaltyCardInteractor {

    /**
     * On success the card the server linked becomes the user's loyalty code.
     */
    @Override
    public void verifyLoyalty(boolean pIsSelfLinking, BaseActivity pActivity, Map<String, Object> pCredentials, final Callback pCallback) {
        try {
            pActivity.getTXDApplication().getIOrderClient().verifyLoyaltyCard(pCredentials, pIsSelfLinking, new ApiCallback<JSONObject>() {
                @Override
                public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, JSONObject pResult) {
                    // The code is saved before the callback runs, so onSuccess already finds it in
                    // the preferences; optString gives an empty string rather than throwing when
                    // the key is absent.
                    Accessor.getCurrent().getPreferences().setLoyaltyCode(pResult.optString("loyaltyCode"));
                    pCallback.onSuccess(pResult.optString("message"));
                }

                @Override
                public void onRequestFailed(JSONObject pReply, ApiError pApiError) {
                    pCallback.onError(pApiError);
                }
            });
        } catch (JSONException e) {
            // A JSONException from starting the call is only printed, and pCallback then gets
            // neither of its methods.
            e.printStackTrace();
        }
    }

    @Override
    public void resetPinLoyalty(BaseActivity pActivity, String pCardNumber, final Callback pCallback) {
        try {
            pActivity.getTXDApplication().getIOrderClient().resetLoyaltyPin(pCardNumber, new ApiCallback<JSONObject>() {
                @Override
                public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, JSONObject pResult) {
                    pCallback.onSuccess(pResult.optString("message"));
                }

                @Override
                public void onRequestFailed(JSONObject pReply, ApiError pApiError) {
                    pCallback.onError(pApiError);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
