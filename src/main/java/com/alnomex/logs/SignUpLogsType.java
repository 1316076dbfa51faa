/*
 * Two sign-up events, split by autofill state; each label is its constant's name in lower case.
 */
package com.alnomex.logs;

/**
 * Analytics events of the sign-up form.
 */
public enum SignUpLogsType implements ILogType {
    SIGN_UP_WITH_AUTOFILL_ENABLED("sign_up_with_autofill_enabled"),
    SIGN_UP_WITH_AUTOFILL_DISENABLED("sign_up_with_autofill_disenabled");

    private final String logLabel;

    SignUpLogsType(String logLabel) {
        this.logLabel = logLabel;
    }

    @Override
    public String getLogLabel() {
        return logLabel;
    }
}
