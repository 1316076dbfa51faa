/*
 * Names the analytics events of the loyalty card linking and card selection screens. Each constant
 * carries the string getLogLabel returns, which is the constant's own name in lower case.
 */
package com.alnomex.logs;

/**
 * Analytics events of the loyalty card screens.
 */
public enum LoyaltyLogsType implements ILogType {
    LOYALTY_ENTER_LINKACCOUNT_SCREEN("loyalty_enter_linkaccount_screen"),
    LOYALTY_SUCCESSFUL_LINK_ACCOUNT("loyalty_successful_link_account"),
    LOYALTY_UNSUCCESSFUL_LINK_ACCOUNT("loyalty_unsuccessful_link_account"),
    LOYALTY_SUCCESSFUL_PAYMENT("loyalty_successful_payment"),
    LOYALTY_CARD_ASSOCIATE_CARD_CLICK("loyalty_card_associate_card_click"),
    LOYALTY_CARD_ASSOCIATE_EMPTY_VIEW("loyalty_card_associate_empty_view"),
    LOYALTY_CARD_SELECTION_CONTINUE("loyalty_card_selection_continue"),
    LOYALTY_CARD_SELECTION_NO_OPTION("loyalty_card_selection_no_option"),
    LOYALTY_CARD_SELECTION_YES_OPTION("loyalty_card_selection_yes_option"),
    LOYALTY_CARD_SELECTION_CLOSE("loyalty_card_selection_close");

    /**
     * Set once by the constructor; getLogLabel is the only way it leaves the enum.
     */
    private final String logLabel;

    LoyaltyLogsType(String logLabel) {
        this.logLabel = logLabel;
    }

    @Override
    public String getLogLabel() {
        return logLabel;
    }
}
