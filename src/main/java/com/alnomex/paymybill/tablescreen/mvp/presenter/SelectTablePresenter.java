package com.alnomex.paymybill.tablescreen.mvp.presenter;

import com.obtavo.txdvenues.BaseActivity;

/**
 * Presenter of the pay-my-bill table selection.
 */
public interface SelectTablePresenter {

    /**
     * tableNumber is the raw text of the input field; the presenter parses it.
     */
    void onTableSelected(String tableNumber, BaseActivity activity);
}
