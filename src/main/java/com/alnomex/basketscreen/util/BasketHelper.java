/*
 * Picks the payment state for the current basket from its total, the sign-in status and the
 * ordering mode held by Accessor.
 */
package com.alnomex.basketscreen.util;

import com.ixvonor.data.Basket;
import com.obtavo.model.Accessor;

public class BasketHelper {

    public static EPaymentState getCurrentPaymentState() {
        if (Accessor.getCurrent().getCurrentBasket().basketTotal > 0) {
            return EPaymentState.NON_ZERO_PAYMENT;
        }
        if (Accessor.getCurrent().isSignedIn()) {
            if (Accessor.getCurrent().getOrderingMode() == Basket.EOrderingMode.ORDER_AND_PAY) {
                return EPaymentState.ZERO_PAYMENT_ACCOUNT;
            }
            if (Accessor.getCurrent().getOrderingMode() == Basket.EOrderingMode.CLICK_AND_COLLECT) {
                return EPaymentState.ZERO_PAYMENT_CLICK_COLLECT;
            }
        } else {
            if (Accessor.getCurrent().getOrderingMode() == Basket.EOrderingMode.ORDER_AND_PAY) {
                return EPaymentState.ZERO_PAYMENT_GUEST_ORDER_AND_PAY;
            }
        }
        // All other cases fall back to the non-zero state; for example, a guest with a zero total
        // in click-and-collect mode gets NON_ZERO_PAYMENT.
        return EPaymentState.NON_ZERO_PAYMENT;
    }
}
