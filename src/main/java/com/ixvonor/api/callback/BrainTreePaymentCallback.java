package com.ixvonor.api.callback;

import com.alnomex.logs.StepAction;
import com.alnomex.logs.StepsLogHelper;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.BrainTreePaymentResponse;
import com.obtavo.txdvenues.TXDApplication;

/**
 * The result of a payment, of an order or of a bill. Every screen that takes a payment (the
 * payment sheet, the card screen) shows its thank-you from a subclass, which calls super.
 */
public class BrainTreePaymentCallback extends ApiCallback<BrainTreePaymentResponse> {

    /**
     * The payment succeeded: logs funnel step 9.
     */
    @Override
    public void onRequestResult(final iOrderClient pClient, final ApiResponse pApiResponse, final BrainTreePaymentResponse pResult) {
        // A subclass that skips super skips this step, because nothing else here logs a successful
        // payment.
        StepsLogHelper.logAction(TXDApplication.getInstance(), StepAction.SUCCESSFUL_PAYMENT);
    }
}
