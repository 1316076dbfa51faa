package com.alnomex.loyalty.cardassociation.mvp.presenter;

/**
 * Presenter of the "associate a loyalty card?" screen shown after sign-up.
 */
public interface LoyaltyCardSelectionPresenter {

    void onButtonClicked(boolean isYesChecked);

    void onOptionChanged(int checkedId);

    /**
     * Only the two codes are forwarded; no Intent data reaches the presenter.
     */
    void onActivityResult(int requestCode, int resultCode);
}
