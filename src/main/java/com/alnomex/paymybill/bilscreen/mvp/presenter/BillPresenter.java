/*
 * Defines the actions the bill screen hands to its presenter: tip taps, tip method, incoming
 * intent, the payment button and refresh.
 */
package com.alnomex.paymybill.bilscreen.mvp.presenter;

import android.content.Intent;

import com.obtavo.txdvenues.BaseActivity;

public interface BillPresenter {

    void onTipAreaClicked();

    void setAdditionTipMethod(String tipMethod);

    void setIntent(Intent intent, BaseActivity activity);

    void onProceedToPaymentClicked(BaseActivity activity);

    void refresh(BaseActivity activity);
}
