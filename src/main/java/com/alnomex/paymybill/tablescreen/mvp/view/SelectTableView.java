package com.alnomex.paymybill.tablescreen.mvp.view;

public interface SelectTableView {

    /**
     * Opens the bill of the open account with the account id and table number as extras.
     */
    void openBill(long accountId, int tableNumber);

    /**
     * Shown while the open-account request runs; hideProgressDialog closes it.
     */
    void showProgressDialog(String message);

    void hideProgressDialog();

    void showAlert(String title, String message);
}
