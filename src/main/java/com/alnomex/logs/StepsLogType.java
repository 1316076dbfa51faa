/*
 * Numbers and names the funnel steps. Each constant pairs its step number with its event label,
 * and getStepByNo maps a number back to its constant.
 */
package com.alnomex.logs;

/**
 * The ordering funnel, steps 1 to 10 with no gap.
 */
public enum StepsLogType implements ILogType {
    STEP_1_OPEN_APP(1, "step_1_open_app"),
    STEP_2_VENUE_LIST(2, "step_2_venue_list"),
    STEP_3_HOME_BANNER(3, "step_3_home_banner"),
    STEP_4_MENU_LIST(4, "step_4_menu_list"),
    STEP_5_MENU(5, "step_5_menu"),
    STEP_6_SELECT_PRODUCT(6, "step_6_select_product"),
    STEP_7_OPEN_BASKET(7, "step_7_open_basket"),
    STEP_8_PROCEED_TO_PAYMENT(8, "step_8_proceed_to_payment"),
    STEP_9_SUCCESSFUL_PAYMENT(9, "step_9_successful_payment"),
    STEP_10_MY_ORDERS(10, "step_10_my_orders");

    private final int stepNo;
    private final String logLabel;

    StepsLogType(int stepNo, String logLabel) {
        this.stepNo = stepNo;
        this.logLabel = logLabel;
    }

    public int getStepNo() {
        return stepNo;
    }

    @Override
    public String getLogLabel() {
        return logLabel;
    }

    /**
     * The step with the given number, or null outside 1..10.
     */
    public static StepsLogType getStepByNo(int stepNo) {
        // This is a linear scan over values(). With ten constants and unique numbers, the first
        // match is the only one: for example 7 gives STEP_7_OPEN_BASKET, while 0 or 11 fall
        // through to null.
        for (StepsLogType type : values()) {
            if (type.stepNo == stepNo) {
                return type;
            }
        }
        return null;
    }
}
