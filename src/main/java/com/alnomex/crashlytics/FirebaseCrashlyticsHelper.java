package com.alnomex.crashlytics;

/**
 * Names used when crash data is logged as an analytics event.
 */
public class FirebaseCrashlyticsHelper {

    /**
     * Event name of FirebaseAnalyticsLogs.logCrashData.
     */
    public static String CRASH_LOG_LABEL = "crash_log";
}
