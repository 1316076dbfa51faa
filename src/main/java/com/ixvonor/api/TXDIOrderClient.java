package com.ixvonor.api;

import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.obtavo.APIError;

import org.json.JSONObject;

/**
 * The app's one client (TXDApplication.getIOrderClient() hands out this instance), with the
 * Braintree token call that reports through a plain ResponseCallback.
 */
public class TXDIOrderClient extends iOrderClient<TXDIOrderClient> {

    private static TXDIOrderClient sInstance;

    public interface ResponseCallback {
        /**
         * @param pError null on success
         * @param pObject the reply; on success it holds "braintreeToken"
         */
        void onAPIResponse(APIError pError, JSONObject pObject);
    }

    /**
     * Created on first use; synchronized so concurrent first calls still get one instance.
     */
    public static synchronized TXDIOrderClient getInstance() {
        if (sInstance == null) {
            sInstance = new TXDIOrderClient();
        }
        return sInstance;
    }

    protected TXDIOrderClient() {
    }

    public void requestBrainTreeToken(final long pVenueId, final ResponseCallback pCallback) {
        // The reader returns the reply unchanged, so pObject is the whole reply object.
        call("getBraintreeToken", params("siteId", pVenueId), pReply -> pReply, new ApiCallback<JSONObject>() {
            @Override
            public void onRequestResult(final iOrderClient pClient, final ApiResponse pApiResponse, final JSONObject pReply) {
                pCallback.onAPIResponse(null, pReply);
            }

            @Override
            public void onRequestFailed(final JSONObject pReply, final ApiError pApiError) {
                // An APIError is passed on as it is; any other ApiError is copied into one with
                // the same code, title and message.
                pCallback.onAPIResponse(pApiError instanceof APIError ? (APIError) pApiError
                        : new APIError(pApiError.getHttpCode(), pApiError.getTitle(), pApiError.getMessage()), pReply);
            }
        });
    }
}
