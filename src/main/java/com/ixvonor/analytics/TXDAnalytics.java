/*
 * Holds one eagerly created, stateless instance reached through getInstance. Each screenView call
 * fetches the Firebase Analytics instance for the given context and logs a single event.
 */
package com.ixvonor.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Screen views, sent to analytics as "screen_view" events carrying the screen name.
 */
public class TXDAnalytics {

    public static final String EVENT_SCREEN_VIEW = "screen_view";
    public static final String PARAM_SCREEN_NAME = "screen_name";

    private static final TXDAnalytics INSTANCE = new TXDAnalytics();

    private TXDAnalytics() {
    }

    public static TXDAnalytics getInstance() {
        return INSTANCE;
    }

    /**
     * pContext is only used to look up Firebase Analytics, and a null pScreenName is stored as a
     * null string in the bundle.
     */
    public void screenView(Context pContext, String pScreenName) {
        Bundle lParams = new Bundle();
        lParams.putString(PARAM_SCREEN_NAME, pScreenName);
        FirebaseAnalytics.getInstance(pContext).logEvent(EVENT_SCREEN_VIEW, lParams);
    }
}
