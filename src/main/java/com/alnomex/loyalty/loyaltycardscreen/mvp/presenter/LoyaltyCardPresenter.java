package com.alnomex.loyalty.loyaltycardscreen.mvp.presenter;

import com.obtavo.txdvenues.BaseActivity;

/**
 * Presenter of the "my loyalty card" screen.
 */
public interface LoyaltyCardPresenter {

    void updateLayout();

    /**
     * The activity is passed in with each call rather than held by the presenter.
     */
    void buttonViewAccountClicked(BaseActivity activity);
}
