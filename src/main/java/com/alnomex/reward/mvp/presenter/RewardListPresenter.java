package com.alnomex.reward.mvp.presenter;

import com.obtavo.txdvenues.BaseActivity;

/**
 * Presenter of the rewards list screen.
 */
public interface RewardListPresenter {

    void refresh(BaseActivity baseActivity);

    /**
     * Only the codes are passed; the result Intent does not reach the presenter.
     */
    void onActivityResult(int requestCode, int resultCode, BaseActivity baseActivity);
}
