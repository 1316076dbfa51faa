/*
 * Checks that StepsLogHelper, FirebaseAnalyticsLogs and TXDAnalytics log the expected event names
 * and parameters to FirebaseAnalytics, read back through its list of logged events. setUp clears
 * that list and zeroes StepsLogHelper's static step counter by reflection, so each test starts a
 * fresh funnel. The funnel test then moves forward step by step and checks by index where each new
 * event lands in the list.
 */
package com.alnomex.logs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvonor.analytics.TXDAnalytics;
import com.obtavo.model.Accessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * N1: analytics events and the ordering funnel reach the analytics stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsFunnelTest {

    private Context context;
    private FirebaseAnalytics analytics;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.clearLoggedEvents();
        // The funnel position is process-wide; each test starts a new journey.
        Field stepNo = StepsLogHelper.class.getDeclaredField("currentStepNo");
        stepNo.setAccessible(true);
        // setInt with a null target writes the static field; a funnel left further on by an
        // earlier test would otherwise log nothing for the early steps.
        stepNo.setInt(null, 0);
    }

    /**
     * Event names in logging order, so whole sequences can be compared at once.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.Event event : analytics.getLoggedEvents()) {
            names.add(event.name);
        }
        return names;
    }

    @Test
    public void funnelLogsEachStepOnceIncludingSkippedOnes() {
        // Jumping straight to step 6 from a reset counter logs steps 1 to 5 as well, one event
        // each.
        StepsLogHelper.logAction(context, StepAction.SELECT_PRODUCT);
        assertEquals(List.of("step_1_open_app", "step_2_venue_list", "step_3_home_banner", "step_4_menu_list",
                "step_5_menu", "step_6_select_product"), names());
        // Index 5 is the sixth event, step 6; its item_id repeats the event name.
        Bundle step6 = analytics.getLoggedEvents().get(5).params;
        assertEquals("1", step6.getString(FirebaseAnalytics.Param.VALUE));
        assertEquals("step_6_select_product", step6.getString("item_id"));

        // Going back to an earlier step logs nothing.
        StepsLogHelper.logAction(context, StepAction.SELECT_PRODUCT);
        assertEquals(6, analytics.getLoggedEvents().size());

        Accessor.getCurrent().getCurrentBasket().basketTotal = 20.0;
        Accessor.getCurrent().getCurrentBasket().tip = 2.5;
        // Step 8 fills in step 7 too; its bundle captures the basket total and tip set just above,
        // and the tip method passed in.
        StepsLogHelper.logActionWithParameters(context, StepAction.PROCEED_TO_PAYMENT, "10%");
        List<String> names = names();
        assertEquals(List.of("step_7_open_basket", "step_8_proceed_to_payment"), names.subList(6, 8));
        Bundle step8 = analytics.getLoggedEvents().get(7).params;
        assertEquals(20.0, step8.getDouble("basket_value"), 0.001);
        assertEquals(2.5, step8.getDouble("basket_tip_value"), 0.001);
        assertEquals(1, step8.getInt("basket_ordering_mode"));
        assertEquals("false", step8.getString("loyalty_card_assigned"));
        assertEquals("10%", step8.getString("basket_tip_method"));

        StepsLogHelper.logAction(context, StepAction.SUCCESSFUL_PAYMENT);
        names = names();
        // A successful payment logs two timing events before step 9, so timestamp_avg lands at
        // index 9 and step 9 at index 10.
        assertEquals(List.of("timestamp_per_session", "timestamp_avg", "step_9_successful_payment"), names.subList(8, 11));
        // The journey took less than a minute, which counts as one.
        assertEquals(1L, analytics.getLoggedEvents().get(9).params.getLong("session_journey_time"));
    }

    @Test
    public void eventsAndScreenViewsReachTheStandIn() {
        // Each call logs one event, so the three names appear in call order at indices 0 to 2.
        FirebaseAnalyticsLogs.logEventRegister(context, LoyaltyLogsType.LOYALTY_CARD_SELECTION_YES_OPTION, 1L);
        FirebaseAnalyticsLogs.logTimeValue(context, SignUpLogsType.SIGN_UP_WITH_AUTOFILL_ENABLED, 42L);
        TXDAnalytics.getInstance().screenView(context, "My Payment Methods");

        List<FirebaseAnalytics.Event> events = analytics.getLoggedEvents();
        assertEquals(List.of("loyalty_card_selection_yes_option", "sign_up_with_autofill_enabled", "screen_view"), names());
        assertEquals("event", events.get(0).params.getString(FirebaseAnalytics.Param.CONTENT_TYPE));
        assertEquals(42L, events.get(1).params.getLong("sign_up_time"));
        assertEquals("My Payment Methods", events.get(2).params.getString(TXDAnalytics.PARAM_SCREEN_NAME));
    }
}
