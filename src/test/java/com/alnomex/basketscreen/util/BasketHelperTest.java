/*
 * Drives BasketHelper's payment-state choice by writing sign-in, ordering mode and basket total
 * into the shared Accessor, then reading the state back. Each call overwrites all three inputs, so
 * the final ordering-mode check relies on the last call having set click and collect.
 */
package com.alnomex.basketscreen.util;

import static org.junit.Assert.assertEquals;

import com.ixvonor.data.Basket;
import com.obtavo.model.Accessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * B6: the payment flow for each total, ordering mode and sign-in state.
 */
@RunWith(RobolectricTestRunner.class)
public class BasketHelperTest {

    /**
     * A signed-out user is a null auth token, and the total is written straight into the current
     * basket's field.
     */
    private EPaymentState state(double total, Basket.EOrderingMode mode, boolean signedIn) {
        Accessor accessor = Accessor.getCurrent();
        accessor.getPreferences().setXAuthToken(signedIn ? "token" : null);
        accessor.setOrderingMode(mode);
        accessor.getCurrentBasket().basketTotal = total;
        return BasketHelper.getCurrentPaymentState();
    }

    @Test
    public void paymentStateFollowsTotalModeAndSignIn() {
        for (Basket.EOrderingMode mode : Basket.EOrderingMode.values()) {
            assertEquals(EPaymentState.NON_ZERO_PAYMENT, state(12.5, mode, true));
            assertEquals(EPaymentState.NON_ZERO_PAYMENT, state(12.5, mode, false));
        }
        // At a zero total the state depends on mode and sign-in: pay my bill, and click and
        // collect when signed out, still take the non-zero path.
        assertEquals(EPaymentState.ZERO_PAYMENT_ACCOUNT, state(0, Basket.EOrderingMode.ORDER_AND_PAY, true));
        assertEquals(EPaymentState.ZERO_PAYMENT_CLICK_COLLECT, state(0, Basket.EOrderingMode.CLICK_AND_COLLECT, true));
        assertEquals(EPaymentState.NON_ZERO_PAYMENT, state(0, Basket.EOrderingMode.PAY_MY_BILL, true));
        assertEquals(EPaymentState.ZERO_PAYMENT_GUEST_ORDER_AND_PAY, state(0, Basket.EOrderingMode.ORDER_AND_PAY, false));
        assertEquals(EPaymentState.NON_ZERO_PAYMENT, state(0, Basket.EOrderingMode.CLICK_AND_COLLECT, false));
        // The basket follows the app's ordering mode, so both sources agree.
        assertEquals(Basket.EOrderingMode.CLICK_AND_COLLECT, Accessor.getCurrent().getCurrentBasket().getOrderMode());
    }
}
