package com.alnomex.basketSession;

import com.obtavo.txdvenues.prefs.StyleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks how long the app stays backgrounded and tells registered listeners when that time reaches
 * the configured payment session length.
 */
public class BasketSession implements IBasketSession {

    public static final String SESSION_EXPIRED_KEY = "SESSION_EXPIRED_KEY";

    /**
     * Registered session listeners
     */
    private List<BasketSessionListener> basketSessionListeners = new ArrayList<>();
    /**
     * On Pause Time stamp
     */
    private long onPauseTimeStamp = -1;

    public BasketSession() {

    }

    /**
     * Method to register the listener
     *
     * @param listener
     */
    @Override
    public void register(BasketSessionListener listener) {
        // Duplicate registration is ignored, so each listener is notified at most once per expiry.
        if (!basketSessionListeners.contains(listener)) {
            basketSessionListeners.add(listener);
        }
    }

    /**
     * Method to unregister the listener
     *
     * @param listener
     */
    @Override
    public void unregister(BasketSessionListener listener) {
        basketSessionListeners.remove(listener);
    }

    /**
     * Notify all listeners that the session has expired
     */
    @Override
    public void updateSessionExpired() {
        // Listeners must not register or unregister from inside sessionExpired, or this iteration
        // throws ConcurrentModificationException.
        for (BasketSessionListener listener : basketSessionListeners) {
            listener.sessionExpired();
        }
    }

    @Override
    public void onPause() {

        onPauseTimeStamp = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        // -1 means no pause has been recorded since construction or reset, so a resume without a
        // pause never expires the session.
        if (onPauseTimeStamp != -1L) {
            long totalBackgroundedMS = System.currentTimeMillis() - onPauseTimeStamp;
            // payment session time is configured in seconds
            if (totalBackgroundedMS >= StyleHelper.getInstance().getPaymentSessionTime() * 1000) {
                // The timestamp is not cleared here, so a later resume without a new pause
                // measures from the same old pause.
                updateSessionExpired();
            }
        }
    }

    @Override
    public void reset() {
        // Call after a completed or abandoned checkout so a stale pause cannot expire a later
        // session.
        this.onPauseTimeStamp = -1;
    }

}
