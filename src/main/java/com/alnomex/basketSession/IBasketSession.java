package com.alnomex.basketSession;

/**
 * A payment session that expires after the app has stayed in the background too long.
 */
public interface IBasketSession {

    void register(BasketSessionListener listener);

    void unregister(BasketSessionListener listener);

    void updateSessionExpired();

    /**
     * The time between onPause and onResume is what can expire the session.
     */
    void onPause();

    void onResume();

    void reset();
}
