package com.alnomex.logs;

/**
 * User actions that move the ordering funnel forward (see StepsLogHelper).
 */
public enum StepAction {
    /**
     * By name, these match StepsLogType steps 6, 8 and 9.
     */
    SELECT_PRODUCT, PROCEED_TO_PAYMENT, SUCCESSFUL_PAYMENT
}
