package com.ixvonor.events;

/**
 * EventBus event posted when the user signs in or out.
 */
public class EventUserSignInStateChanged {

    private final boolean mSignedIn;

    public EventUserSignInStateChanged(boolean pSignedIn) {
        mSignedIn = pSignedIn;
    }

    /**
     * True when the event reports a sign-in, false for a sign-out.
     */
    public boolean isSignedIn() {
        return mSignedIn;
    }
}
