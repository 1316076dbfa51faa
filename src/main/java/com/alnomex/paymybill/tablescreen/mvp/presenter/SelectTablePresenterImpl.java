/*
 * Turns the typed table number into an int and asks the server for that table's open account at
 * the current venue. The view then opens the bill. The view's progress dialog is shown from just
 * before the request until a reply, a failure or a request-building error. An alert covers both a
 * bad number and a server error. On success the global ordering mode is switched before the bill
 * opens.
 */
package com.alnomex.paymybill.tablescreen.mvp.presenter;

import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.data.Basket;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.alnomex.paymybill.tablescreen.mvp.view.SelectTableView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the open account of the table the user gives, and opens its bill.
 */
public class SelectTablePresenterImpl implements SelectTablePresenter {

    /**
     * These are the intent extra keys under which SelectTableActivity.openBill passes the account
     * id and table number to the bill screen.
     */
    public static String OPEN_ACCOUNT_ID = "OPEN_ACCOUNT_ID";
    public static String TABEL_NUMBER = "TABEL_NUMBER";

    private SelectTableView selectTableView;

    public SelectTablePresenterImpl(SelectTableView selectTableView) {
        this.selectTableView = selectTableView;
    }

    @Override
    public void onTableSelected(String tableNumber, BaseActivity activity) {
        final int table;
        try {
            // Surrounding spaces are trimmed, so " 12 " gives 12. Empty text, letters, or a value
            // outside int range throw here, and the user gets the alert with no request sent.
            table = Integer.parseInt(tableNumber.trim());
        } catch (NumberFormatException e) {
            selectTableView.showAlert(StyleHelper.getInstance().getTablePhrase() + " Number", "Please enter a valid " + StyleHelper.getInstance().getTablePhrase().toLowerCase() + " number.");
            return;
        }

        selectTableView.showProgressDialog("Finding your bill...");
        try {
            activity.getTXDApplication().getIOrderClient().getOpenAccount(Accessor.getCurrent().getCurrentVenueId(), table, new ApiCallback<JSONObject>() {
                @Override
                public void onRequestResult(iOrderClient client, ApiResponse apiResponse, JSONObject reply) {
                    // The dialog is closed first on every outcome, before any navigation or alert.
                    selectTableView.hideProgressDialog();
                    // The payment sheet pays a bill only in this ordering mode.
                    Accessor.getCurrent().setOrderingMode(Basket.EOrderingMode.PAY_MY_BILL);
                    // optLong gives 0 when the reply has no numeric accountId. The int table
                    // parsed above is passed on unchanged.
                    selectTableView.openBill(reply.optLong("accountId"), table);
                }

                @Override
                public void onRequestFailed(JSONObject reply, ApiError apiError) {
                    selectTableView.hideProgressDialog();
                    // The server's own title and message are shown as given, and the user can
                    // retry with another number.
                    selectTableView.showAlert(apiError.getTitle(), apiError.getMessage());
                }
            });
        } catch (JSONException e) {
            // This runs when the request could not be built. Only the dialog is closed and no
            // alert is shown.
            selectTableView.hideProgressDialog();
            e.printStackTrace();
        }
    }
}
