package com.ixvonor.api.callback;

import com.ixvonor.api.response.BrainTreePaymentResponse;

public class BrainTreePaymentCallback extends ApiCallback<BrainTreePaymentResponse> {
}
