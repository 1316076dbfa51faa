package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here
 * serves. It keeps the members the app calls: getInstance, logEvent and the Param names. Each
 * event is recorded in memory (getLoggedEvents) and written to the log under the tag
 * "FirebaseAnalytics"; nothing is sent anywhere.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    /**
     * Names of the event parameters.
     */
    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String VALUE = "value";

        private Param() {
        }
    }

    /**
     * One logged event: its name and a copy of its parameters.
     */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private final List<Event> mEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Firebase drops badly named events and uploads the rest; this keeps every event, null names
     * too, in memory.
     */
    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        synchronized (mEvents) {
            mEvents.add(new Event(name, copy));
        }
        Log.i(TAG, "logEvent " + name + " " + copy);
    }

    /**
     * The events logged so far, oldest first.
     */
    public List<Event> getLoggedEvents() {
        synchronized (mEvents) {
            return Collections.unmodifiableList(new ArrayList<>(mEvents));
        }
    }

    /**
     * Forgets the events logged so far.
     */
    public void clearLoggedEvents() {
        synchronized (mEvents) {
            mEvents.clear();
        }
    }
}
