/*
 * Payment states chosen by BasketHelper: one non-zero case and three zero-total cases.
 */
package com.alnomex.basketscreen.util;

public enum EPaymentState {
    NON_ZERO_PAYMENT, ZERO_PAYMENT_ACCOUNT, ZERO_PAYMENT_GUEST_ORDER_AND_PAY, ZERO_PAYMENT_CLICK_COLLECT
}
