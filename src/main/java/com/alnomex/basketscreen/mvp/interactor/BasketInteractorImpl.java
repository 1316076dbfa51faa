/*
 * Checks the current basket against the server. checkBasket wraps the caller's callback in an API
 * callback, asks the application's iOrderClient for baskets using the current venue and basket
 * from Accessor, and relays each outcome to the caller.
 */
package com.alnomex.basketscreen.mvp.interactor;

import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.CheckBasketResponse;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.TXDApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class BasketInteractorImpl implements BasketInteractor {

    @Override
    public void checkBasket(final CheckBasketCallback checkBasketCallback, BaseActivity baseActivity) {
        final com.ixvonor.api.callback.CheckBasketCallback apiCallback = new com.ixvonor.api.callback.CheckBasketCallback() {
            @Override
            public final void onRequestResult(final iOrderClient client, final ApiResponse apiResponse, final CheckBasketResponse checkBasketResponse) {
                super.onRequestResult(client, apiResponse, checkBasketResponse);
                // Only the basketables list from the response reaches the caller; the rest of the
                // response is not passed on.
                checkBasketCallback.checkBasketSuccess(checkBasketResponse.getBasketables());
            }

            @Override
            public final void onRequestFailed(final JSONObject reply, final ApiError apiError) {
                super.onRequestFailed(reply, apiError);
                checkBasketCallback.onError(apiError);
            }
        };
        try {
            ((TXDApplication) baseActivity.getApplication()).getIOrderClient().getBaskets(Accessor.getCurrent().getCurrentVenueId(), Accessor.getCurrent().getCurrentBasket(), apiCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException while building the request becomes onJsonError, so the caller still
            // gets an outcome when no request is sent.
            checkBasketCallback.onJsonError();
        }
    }
}
