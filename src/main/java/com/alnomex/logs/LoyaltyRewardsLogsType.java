/*
 * Names the rewards list analytics events through ILogType. Each label is its constant's name in
 * lower case, so renaming a constant keeps the old event name only if its string is left as it is.
 */
package com.alnomex.logs;

/**
 * Analytics events of the rewards list.
 */
public enum LoyaltyRewardsLogsType implements ILogType {
    LOYALTY_REWARDS_INDICATOR_STYLE("loyalty_rewards_indicator_style"),
    LOYALTY_REWARDS_CTA_TAPPED("loyalty_rewards_cta_tapped"),
    LOYALTY_REWARDS_QUANTITY_STEPPER_CHANGE("loyalty_rewards_quantity_stepper_change"),
    LOYALTY_REWARDS_X_BUTTON_TAPPED("loyalty_rewards_x_button_tapped"),
    LOYALTY_REWARDS_LIST_NON_EMPTY_VIEW("loyalty_rewards_list_non_empty_view"),
    LOYALTY_REWARDS_LIST_EMPTY_VIEW("loyalty_rewards_list_empty_view");

    private final String logLabel;

    LoyaltyRewardsLogsType(String logLabel) {
        this.logLabel = logLabel;
    }

    @Override
    public String getLogLabel() {
        return logLabel;
    }
}
