/*
 * Six tipping sheet events, from opening it through tapping a percentage or custom tip to adding
 * or dismissing, plus tips being unavailable; each label is its constant's name in lower case.
 */
package com.alnomex.logs;

/**
 * Analytics events of the tipping sheet.
 */
public enum TipLogsType implements ILogType {
    OPEN_TIP_SCREEN("open_tip_screen"),
    TAP_PERCENTAGE_TIP("tap_percentage_tip"),
    TAP_CUSTOM_TIP("tap_custom_tip"),
    ADDED_TIP("added_tip"),
    DISMISS_TIP_SCREEN("dismiss_tip_screen"),
    TIP_UNAVAILABLE("tip_unavailable");

    private final String logLabel;

    TipLogsType(String logLabel) {
        this.logLabel = logLabel;
    }

    @Override
    public String getLogLabel() {
        return logLabel;
    }
}
