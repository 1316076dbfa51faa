/*
 * Logs a funnel of numbered journey steps to Firebase as the user moves through screens and
 * actions. All entry points share the static currentStepNo: a step is logged only when its number
 * is higher than the last one logged, any numbers jumped over are logged first through
 * addSkippedSteps, and the counter then moves up. The my-orders step resets the counter to zero so
 * that a new journey can be counted, and userJourneyStartTime marks the start used for the payment
 * journey time.
 */
package com.alnomex.logs;

import android.content.Context;
import android.util.Log;

import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BasketActivity;
import com.obtavo.txdvenues.CoreActivity;
import com.obtavo.txdvenues.NearbyVenueListActivity;
import com.obtavo.txdvenues.SlidingMenuActivity;
import com.obtavo.txdvenues.StartActivity;
import com.obtavo.txdvenues.VenueListActivity;
import com.obtavo.txdvenues.fragments.CoreFragment;
import com.obtavo.txdvenues.fragments.user.UserOrdersFragment;
import com.obtavo.txdvenues.fragments.venue.HomeFragment;
import com.obtavo.txdvenues.fragments.venue.MenuListFragment;

public class StepsLogHelper {

    /**
     * Highest step number logged in the current journey; zero means none yet.
     */
    private static int currentStepNo = 0;
    private static long userJourneyStartTime;

    public static void enterActivity(Context context, CoreActivity activity) {
        StepsLogType currentStep = null;
        if (activity instanceof StartActivity) {
            currentStep = StepsLogType.STEP_1_OPEN_APP;
            // Set whenever the start activity is entered, even if the step itself is not logged
            // again.
            userJourneyStartTime = System.currentTimeMillis();
        } else if (activity instanceof VenueListActivity || activity instanceof NearbyVenueListActivity) {
            currentStep = StepsLogType.STEP_2_VENUE_LIST;
        } else if (activity instanceof SlidingMenuActivity) {
            currentStep = StepsLogType.STEP_5_MENU;
        } else if (activity instanceof BasketActivity && Accessor.getCurrent().getCurrentBasket() != null
                && Accessor.getCurrent().getCurrentBasket().getItems().size() > 0) {
            // The basket step counts only when the current basket exists and holds at least one
            // item.
            currentStep = StepsLogType.STEP_7_OPEN_BASKET;
        }
        if (currentStep != null && currentStep.getStepNo() > currentStepNo) {
            addSkippedSteps(context, currentStep);
            FirebaseAnalyticsLogs.logEventRegister(context, currentStep, 1);
            currentStepNo = currentStep.getStepNo();
        }
    }

    public static void enterActivity(Context context, CoreFragment fragment) {
        StepsLogType currentStep = null;
        if (fragment instanceof HomeFragment) {
            currentStep = StepsLogType.STEP_3_HOME_BANNER;
        } else if (fragment instanceof MenuListFragment) {
            currentStep = StepsLogType.STEP_4_MENU_LIST;
        } else if (fragment instanceof UserOrdersFragment) {
            currentStep = StepsLogType.STEP_10_MY_ORDERS;
        }
        if (currentStep != null && currentStep.getStepNo() > currentStepNo && (currentStep != StepsLogType.STEP_10_MY_ORDERS
                || currentStepNo >= StepsLogType.STEP_10_MY_ORDERS.getStepNo() - 1)) {
            addSkippedSteps(context, currentStep);
            FirebaseAnalyticsLogs.logEventRegister(context, currentStep, 1);
            if (currentStep == StepsLogType.STEP_10_MY_ORDERS) {
                // Resetting to zero lets the next journey log its steps from the first one again.
                currentStepNo = 0;
            } else {
                currentStepNo = currentStep.getStepNo();
            }
        }
    }

    public static void logAction(Context context, StepAction action) {
        StepsLogType currentStep = null;
        switch (action) {
            case SELECT_PRODUCT:
                currentStep = StepsLogType.STEP_6_SELECT_PRODUCT;
                break;
            case SUCCESSFUL_PAYMENT:
                currentStep = StepsLogType.STEP_9_SUCCESSFUL_PAYMENT;
                // Journey time is logged on every successful payment, before the step check below
                // and regardless of its result.
                try {
                    long timeDiff = System.currentTimeMillis() - userJourneyStartTime;
                    long minutesDiff = (timeDiff / (1000 * 60));
                    if (minutesDiff < 1) {
                        // Whole minutes, rounded down and at least one: 90 s gives 1, 30 s gives 0
                        // raised to 1, and 150 s gives 2.
                        minutesDiff = 1;
                    }
                    FirebaseAnalyticsLogs.logEventRegister(context, ScreenUsageLogs.TIMESTAMP_PER_SESSION, 1);
                    FirebaseAnalyticsLogs.logEventRegisterTimeStamp(context, ScreenUsageLogs.TIMESTAMP_AVG, minutesDiff);

                } catch (Exception e) {
                    Log.e("TXD/API", e.getMessage());
                }


                break;
        }
        // Actions without a case leave currentStep null and log nothing.
        if (currentStep != null && currentStep.getStepNo() > currentStepNo) {
            addSkippedSteps(context, currentStep);
            FirebaseAnalyticsLogs.logEventRegister(context, currentStep, 1);
            currentStepNo = currentStep.getStepNo();
        }
    }

    public static void logActionWithParameters(Context context, StepAction action, String tipMethod) {
        StepsLogType currentStep = null;
        if (action == StepAction.PROCEED_TO_PAYMENT) {
            currentStep = StepsLogType.STEP_8_PROCEED_TO_PAYMENT;
        }
        if (currentStep != null && currentStep.getStepNo() > currentStepNo) {
            addSkippedSteps(context, currentStep);
            FirebaseAnalyticsLogs.logEventRegister(context, currentStep, TipParameters.getInstance(tipMethod));
            currentStepNo = currentStep.getStepNo();
        }
    }

    private static void addSkippedSteps(Context context, StepsLogType currentStep) {
        // Bounds are exclusive: going from current number 2 to a step numbered 5 logs numbers 3
        // and 4.
        for (int i = currentStepNo + 1; i < currentStep.getStepNo(); i++) {
            FirebaseAnalyticsLogs.logEventRegister(context, StepsLogType.getStepByNo(i), 1);
            if (StepsLogType.getStepByNo(i) == StepsLogType.STEP_1_OPEN_APP) {
                // A skipped open-app step also restarts the journey clock.
                userJourneyStartTime = System.currentTimeMillis();
            }
        }
    }

}
