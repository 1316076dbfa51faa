/*
 * Two timing events, each labelled with its constant's name in lower case; the enum itself holds
 * no timing values.
 */
package com.alnomex.logs;

/**
 * Analytics events timing the ordering journey.
 */
public enum ScreenUsageLogs implements ILogType {
    TIMESTAMP_PER_SESSION("timestamp_per_session"),
    TIMESTAMP_AVG("timestamp_avg");

    private final String logLabel;

    ScreenUsageLogs(String logLabel) {
        this.logLabel = logLabel;
    }

    @Override
    public String getLogLabel() {
        return logLabel;
    }
}
