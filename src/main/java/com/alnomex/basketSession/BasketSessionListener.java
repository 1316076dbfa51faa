package com.alnomex.basketSession;

/**
 * Told when the basket session has expired.
 */
public interface BasketSessionListener {

    /**
     * Only listeners passed to IBasketSession.register are told.
     */
    void sessionExpired();
}
