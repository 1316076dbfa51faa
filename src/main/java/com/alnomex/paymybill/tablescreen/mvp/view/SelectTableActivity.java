/*
 * Screen where the user types a table number. The button hands the raw text to
 * SelectTablePresenterImpl. The presenter calls back into this activity to show progress or
 * alerts, or to start BillScreenActivity with the account id and table number as extras. The
 * ordering mode in force when the screen is created is remembered and restored when the screen is
 * destroyed. This undoes the pay-my-bill mode the presenter sets after a successful lookup.
 */
package com.alnomex.paymybill.tablescreen.mvp.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.ixvonor.data.Basket;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.alnomex.paymybill.bilscreen.mvp.view.BillScreenActivity;
import com.alnomex.paymybill.tablescreen.mvp.presenter.SelectTablePresenter;
import com.alnomex.paymybill.tablescreen.mvp.presenter.SelectTablePresenterImpl;

/**
 * Pay my bill: the user gives the table number and the bill of its open account opens.
 */
public class SelectTableActivity extends BaseActivity implements SelectTableView {

    private SelectTablePresenter presenter;
    private EditText etTableNumber;
    private ProgressDialog progressDialog;
    private Basket.EOrderingMode previousOrderingMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_table);
        // This is read before any lookup can run, so it holds the mode from before pay my bill.
        // The presenter changes the mode only after a successful reply.
        previousOrderingMode = Accessor.getCurrent().getOrderingMode();

        Toolbar toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        setBarTitle(StyleHelper.getInstance().getTablePhrase() + " Number");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        etTableNumber = $(R.id.et_tableNumber);
        Button btnFindBill = $(R.id.btn_findBill);
        StyleHelper.getInstance().setStyledViewBackground(findViewById(R.id.ll_select_table));
        StyleHelper.getInstance().setStyledButton(btnFindBill);
        btnFindBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsing and validation belong to the presenter, so the text goes through as
                // typed, even when empty.
                presenter.onTableSelected(etTableNumber.getText().toString(), SelectTableActivity.this);
            }
        });

        // The listener above uses this field, which is set before any click can be handled because
        // onCreate finishes first.
        presenter = new SelectTablePresenterImpl(this);
    }

    /**
     * The bill is paid in the pay-my-bill ordering mode; leaving pay my bill gives the orders
     * the mode they had.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the mode is put back even if the bill screen changed it
        // while stacked above.
        Accessor.getCurrent().setOrderingMode(previousOrderingMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow just closes this screen. onDestroy then restores the ordering
            // mode.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openBill(long accountId, int tableNumber) {
        Intent intent = new Intent(this, BillScreenActivity.class);
        intent.putExtra(SelectTablePresenterImpl.OPEN_ACCOUNT_ID, accountId);
        intent.putExtra(SelectTablePresenterImpl.TABEL_NUMBER, tableNumber);
        // The bill screen is stacked on top, so this screen stays and onDestroy has not run yet.
        // The pay-my-bill mode therefore lasts while the bill is shown.
        startActivity(intent);
    }

    @Override
    public void showProgressDialog(String message) {
        // The dialog is kept so hideProgressDialog can close it. A second call replaces the
        // reference.
        progressDialog = showProgressPrompt(message);
    }

    @Override
    public void hideProgressDialog() {
        // The null check covers a hide before any show. isShowing skips a dialog that is already
        // closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showAlert(String title, String message) {
        alert(title, message);
    }
}
