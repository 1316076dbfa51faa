package com.alnomex.logs;

/**
 * An analytics event: its label is the event name sent to Firebase.
 */
public interface ILogType {

    /**
     * Firebase event names take letters, digits and underscores, at most 40 characters.
     */
    String getLogLabel();
}
