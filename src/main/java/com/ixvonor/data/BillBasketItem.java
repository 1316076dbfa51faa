/*
 * Holds a table bill's stored id and two amounts, the account total and the outstanding balance
 * still to pay, as plain fields with getters and setters; no code here relates the two amounts.
 */
package com.ixvonor.data;

/**
 * The totals of a table's open bill.
 */
public class BillBasketItem {

    /**
     * Null until set through the three-argument constructor or setId.
     */
    private Long id;
    private double accountTotal;
    private double outstandingBalanceToPay;

    public BillBasketItem() {
    }

    public BillBasketItem(Long id, double accountTotal, double outstandingBalanceToPay) {
        this.id = id;
        this.accountTotal = accountTotal;
        this.outstandingBalanceToPay = outstandingBalanceToPay;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getAccountTotal() {
        return accountTotal;
    }

    public void setAccountTotal(double accountTotal) {
        this.accountTotal = accountTotal;
    }

    public double getOutstandingBalanceToPay() {
        return outstandingBalanceToPay;
    }

    public void setOutstandingBalanceToPay(double outstandingBalanceToPay) {
        this.outstandingBalanceToPay = outstandingBalanceToPay;
    }

}
