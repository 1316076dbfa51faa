/*
 * Fetches an account's bill for the current venue and turns the JSON reply into BillItem rows and
 * a BillBasketItem holding the totals. The reply is parsed in full before anything is reported. A
 * missing or mistyped required field sends one onError with UNREADABLE_REPLY. Otherwise onSuccess
 * receives the list and totals. A failed request passes the server's ApiError straight to onError.
 */
package com.alnomex.paymybill.bilscreen.mvp.interactor;

import com.ixvonor.api.APIErrorHandler;
import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.data.BillBasketItem;
import com.ixvonor.data.BillItem;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillInteractorImpl implements BillInteractor {

    @Override
    public void retrievBill(long accountId, BaseActivity activity, final BillInteractorCallback callback) {
        try {
            // The venue comes from the global Accessor, so only the account id is taken from the
            // caller.
            activity.getTXDApplication().getIOrderClient().retrieveBill(Accessor.getCurrent().getCurrentVenueId(), accountId, new ApiCallback<JSONObject>() {
                @Override
                public void onRequestResult(iOrderClient client, ApiResponse apiResponse, JSONObject reply) {
                    List<BillItem> items = new ArrayList<>();
                    BillBasketItem basket = new BillBasketItem();
                    try {
                        JSONArray lines = reply.getJSONArray("items");
                        // Each entry needs courseId, name, quantity and price. getInt, getString
                        // and getDouble throw JSONException when a key is missing or cannot be
                        // converted. courseName falls back to an empty string through optString.
                        for (int i = 0; i < lines.length(); i++) {
                            JSONObject line = lines.getJSONObject(i);
                            BillItem item = new BillItem();
                            item.setCourseId(line.getInt("courseId"));
                            item.setCourseName(line.optString("courseName"));
                            item.setName(line.getString("name"));
                            item.setQuantity(line.getInt("quantity"));
                            item.setPrice(line.getDouble("price"));
                            items.add(item);
                        }
                        // The totals are read only after every line has parsed, so an error in any
                        // line skips them. Both keys are required.
                        basket.setAccountTotal(reply.getDouble("accountTotal"));
                        basket.setOutstandingBalanceToPay(reply.getDouble("outstandingBalanceToPay"));
                    } catch (JSONException e) {
                        callback.onError(new ApiError(APIErrorHandler.UNREADABLE_REPLY, "We couldn't retrieve your bill", e.getMessage()));
                        // Returning here stops onSuccess from also running with a partly filled
                        // list.
                        return;
                    }
                    // An empty "items" array still succeeds, with an empty list and the totals.
                    callback.onSuccess(items, basket);
                }

                @Override
                public void onRequestFailed(JSONObject reply, ApiError apiError) {
                    callback.onError(apiError);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
