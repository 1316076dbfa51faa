/*
 * Sends Firebase Analytics events through one lazily created FirebaseAnalytics instance shared by
 * all static methods. Each public logger picks an event name, builds a Bundle with one of the
 * private getBundle overloads, and calls logEvent; ILogType events are named by getLogLabel().
 */
package com.alnomex.logs;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvonor.api.iOrderClient;
import com.alnomex.crashlytics.FirebaseCrashlyticsHelper;

/**
 * Helper to manage and add firebase analytics logs
 */
public class FirebaseAnalyticsLogs {

    /**
     * Shared, lazily created instance; once it is set, the Context passed to later calls is not
     * used to obtain it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    private static FirebaseAnalytics getFirebaseAnalytics(Context context) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return mFirebaseAnalytics;
    }

    /**
     * Counter event: the label is both the event name and the item id and name, and count is sent
     * as text in the standard value parameter.
     */
    public static void logEventRegister(Context context, ILogType type, long count) {
        getFirebaseAnalytics(context).logEvent(type.getLogLabel(), getBundle(type.getLogLabel(), count));
    }

    /**
     * Tip-details event; the TipParameters bundle below decides which keys are added.
     */
    public static void logEventRegister(Context context, ILogType type, TipParameters parameters) {
        getFirebaseAnalytics(context).logEvent(type.getLogLabel(), getBundle(type.getLogLabel(), parameters));
    }

    public static void logEventRegister(Context context, ILogType type, String parameter) {
        getFirebaseAnalytics(context).logEvent(type.getLogLabel(), getBundle(type.getLogLabel(), parameter));
    }

    public static void logEventRegister(Context context, String type, long count) {
        getFirebaseAnalytics(context).logEvent(type, getBundle(type, count));
    }

    /**
     * Unlike the counters, this bundle carries a fixed key and content type, here
     * session_journey_time and usertime, with count stored as a long.
     */
    public static void logEventRegisterTimeStamp(Context context, ILogType type, long count) {
        getFirebaseAnalytics(context).logEvent(type.getLogLabel(), getBundle("session_journey_time", "usertime", count));
    }

    public static void logTimeValue(Context context, ILogType type,long timeValue) {
        getFirebaseAnalytics(context).logEvent(type.getLogLabel(), getBundle("sign_up_time", "time", timeValue));
    }

    public static void logEventRegisterRatingValue(Context context, ILogType type, double ratingValue) {
        getFirebaseAnalytics(context).logEvent(type.getLogLabel(), getBundle("rating_value", "rate", ratingValue));
    }

    /**
     * The caller's bundle is sent unchanged under the crash label.
     */
    public static void logCrashData(Context context,Bundle bundle){
        getFirebaseAnalytics(context).logEvent(FirebaseCrashlyticsHelper.CRASH_LOG_LABEL, bundle);
    }

    private static Bundle getBundle(String id, TipParameters parameters) {
        Bundle params = new Bundle();
        params.putString("item_id", id);
        params.putString("item_name", id);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "event");

        // With null parameters, only the item id, item name and content type are sent.
        if (parameters != null) {
            params.putDouble(TipParameters.ParametersType.BASKET_VALUE.getLogLabel(), parameters.getBasketValue());
            params.putDouble(TipParameters.ParametersType.BASKET_TIP_VALUE.getLogLabel(), parameters.getTipValue());
            params.putInt(TipParameters.ParametersType.BASKET_ORDERING_MODE.getLogLabel(), parameters.getServiceId());
            params.putString(TipParameters.ParametersType.LOYALTY_CARD_TIER.getLogLabel(), parameters.getIsLoyaltyMember());
            // The tip method key is added only when iOrderClient.isValidEntity accepts the value.
            if (iOrderClient.isValidEntity(parameters.getTipMethod())) {
                params.putString(TipParameters.ParametersType.BASKET_TIP_METHOD.getLogLabel(), parameters.getTipMethod());
            }
        }
        return params;
    }

    private static Bundle getBundle(String id, long count) {
        Bundle params = new Bundle();
        params.putString("item_id", id);
        params.putString("item_name", id);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "event");
        // Concatenation turns the count into a String; for example, 3 becomes "3".
        params.putString(FirebaseAnalytics.Param.VALUE, "" + count);
        return params;
    }


    private static Bundle getBundle(String id, String parameter) {
        Bundle params = new Bundle();
        params.putString("item_id", id);
        params.putString("item_name", id);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "event");
        params.putString(FirebaseAnalytics.Param.VALUE, parameter);
        return params;
    }

    /**
     * Omits item id and name, and puts the value in twice: under the standard value key and under
     * id. For example, a journey of 5 minutes gives content_type usertime, value 5 and
     * session_journey_time 5.
     */
    private static Bundle getBundle(String id, String contentType, long count) {
        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        params.putLong(FirebaseAnalytics.Param.VALUE, count);
        params.putLong(id, count);
        return params;
    }

    /**
     * Same layout as the long version but with doubles, used for rating values.
     */
    private static Bundle getBundle(String id, String contentType, double count) {
        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        params.putDouble(FirebaseAnalytics.Param.VALUE, count);
        params.putDouble(id, count);
        return params;
    }

}
