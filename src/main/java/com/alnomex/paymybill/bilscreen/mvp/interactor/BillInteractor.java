/*
 * Declares how an open account's bill is fetched. The result comes back through the nested
 * callback, either as bill lines with a basket of totals or as an ApiError.
 */
package com.alnomex.paymybill.bilscreen.mvp.interactor;

import com.ixvonor.api.response.ApiError;
import com.ixvonor.data.BillBasketItem;
import com.ixvonor.data.BillItem;
import com.obtavo.txdvenues.BaseActivity;

import java.util.List;

/**
 * Loads an open account's bill from the server.
 */
public interface BillInteractor {

    void retrievBill(long accountId, BaseActivity activity, BillInteractorCallback callback);

    interface BillInteractorCallback {
        void onSuccess(List<BillItem> items, BillBasketItem basket);

        void onError(ApiError apiError);
    }
}
