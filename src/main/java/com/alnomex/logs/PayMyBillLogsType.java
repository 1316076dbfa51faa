/*
 * Names the three pay my bill analytics events; getLogLabel returns the lower-case form of each
 * constant's name.
 */
package com.alnomex.logs;

/**
 * Analytics events of pay my bill.
 */
public enum PayMyBillLogsType implements ILogType {
    PAY_MY_BILL_PROCEED_TO_PAYMENT("pay_my_bill_proceed_to_payment"),
    PAY_MY_BILL_OPEN_TIP_SCREEN("pay_my_bill_open_tip_screen"),
    PAY_MY_BILL_ABORTION("pay_my_bill_abortion");

    private final String logLabel;

    PayMyBillLogsType(String logLabel) {
        this.logLabel = logLabel;
    }

    @Override
    public String getLogLabel() {
        return logLabel;
    }
}
