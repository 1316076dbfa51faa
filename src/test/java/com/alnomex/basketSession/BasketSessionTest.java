package com.alnomex.basketSession;

import static org.junit.Assert.assertEquals;

import com.obtavo.txdvenues.prefs.StyleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * B7: the basket session expires after the configured time in the background. Its package is
 * instrumented so that its clock is the one the test advances.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alnomex.basketSession")
public class BasketSessionTest {

    /**
     * A field rather than a local, so the anonymous listener can increment it; it counts expiry
     * calls.
     */
    private int expired;

    @Test
    public void expiresOnlyAfterTheConfiguredTimeInTheBackground() {
        long sessionSeconds = StyleHelper.getInstance().getPaymentSessionTime();
        BasketSession session = new BasketSession();
        BasketSessionListener listener = new BasketSessionListener() {
            @Override
            public void sessionExpired() {
                expired++;
            }
        };
        session.register(listener);
        // The second register must not add a second callback: one expiry below counts exactly
        // once.
        session.register(listener);

        // A resume without a pause never expires.
        session.onResume();
        assertEquals(0, expired);

        session.onPause();
        // One second short of the session time, for example 299 s when the session time is 300 s,
        // so no expiry.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(sessionSeconds - 1));
        session.onResume();
        assertEquals(0, expired);

        session.onPause();
        // Exactly the session time counts as expired, so the limit is inclusive.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(sessionSeconds));
        session.onResume();
        assertEquals(1, expired);

        // After a reset, the old pause no longer counts.
        session.reset();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(sessionSeconds));
        session.onResume();
        assertEquals(1, expired);

        session.onPause();
        // A single unregister is enough even after two registers, so the expiry below is not
        // counted.
        session.unregister(listener);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(sessionSeconds));
        session.onResume();
        assertEquals(1, expired);
    }
}
