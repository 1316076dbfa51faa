/*
 * Declares the basket-check contract: checkBasket takes a callback and an activity, and the
 * callback receives the returned basketables, an ApiError, or a JSON failure signal.
 */
package com.alnomex.basketscreen.mvp.interactor;

import com.ixvonor.api.response.ApiError;
import com.ixvonor.data.IBasketableVisitor;
import com.obtavo.txdvenues.BaseActivity;

import java.util.List;

public interface BasketInteractor {
    interface CheckBasketCallback {
        void checkBasketSuccess(List<IBasketableVisitor.Basketable> basketables);
        void onError(ApiError apiError);
        void onJsonError();
    }

    void checkBasket(CheckBasketCallback checkBasketCallBack, BaseActivity baseActivity);
}
