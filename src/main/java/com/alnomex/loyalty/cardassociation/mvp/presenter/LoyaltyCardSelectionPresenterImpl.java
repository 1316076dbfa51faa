/*
 * Presenter for the card-selection screen: it picks the header image as soon as it is built, turns
 * the yes/no choice into either opening verification or closing, and logs each choice as an
 * analytics event. The view drives it through click, option-change and activity-result callbacks,
 * and it calls back only into the view it was given.
 */
package com.alnomex.loyalty.cardassociation.mvp.presenter;

import android.app.Activity;
import android.net.Uri;

import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.alnomex.logs.LoyaltyLogsType;
import com.alnomex.loyalty.cardassociation.mvp.view.LoyaltyCardSelectionView;

public class LoyaltyCardSelectionPresenterImpl implements LoyaltyCardSelectionPresenter {

    private LoyaltyCardSelectionView loyaltyCardSelectionView;
    /**
     * Request code passed to the verification screen and matched again in onActivityResult; both
     * sides read this same field.
     */
    public static int REQUEST_VERIFICATION = 234;

    public LoyaltyCardSelectionPresenterImpl(LoyaltyCardSelectionView loyaltyCardSelectionView){
        this.loyaltyCardSelectionView = loyaltyCardSelectionView;
        setImage();

    }

    private void setImage(){
        // An empty configured URL means there is no custom image, so the bundled default icon is
        // shown instead.
        if(StyleHelper.getInstance().getAddLoyaltyCardImageUrl().length() > 0) {
            loyaltyCardSelectionView.showCardImage(Uri.parse(StyleHelper.getInstance().getAddLoyaltyCardImageUrl()));
        }else{
            loyaltyCardSelectionView.showDefaultCardicon();
        }
    }


    @Override
    public void onButtonClicked(boolean isYesChecked) {
        loyaltyCardSelectionView.setFirebaseAnalytics(LoyaltyLogsType.LOYALTY_CARD_SELECTION_CONTINUE); // firebase
        if(isYesChecked) {
            loyaltyCardSelectionView.openVerificationScreen();
        }else{
            loyaltyCardSelectionView.closeScreen();
        }
    }

    @Override
    public void onOptionChanged(int checkedId) {
        // firebase
        if(checkedId == R.id.radioButtonNo) {
            loyaltyCardSelectionView.setFirebaseAnalytics(LoyaltyLogsType.LOYALTY_CARD_SELECTION_NO_OPTION);// firebase
        }else if(checkedId == R.id.radioButtonYes) {
            loyaltyCardSelectionView.setFirebaseAnalytics(LoyaltyLogsType.LOYALTY_CARD_SELECTION_YES_OPTION);// firebase
        }
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode) {
        // Only a successful return from verification closes this screen; any other result leaves
        // the user on the selection choice.
        if(requestcode == LoyaltyCardSelectionPresenterImpl.REQUEST_VERIFICATION){
            if(resultcode == Activity.RESULT_OK){
                // user has associate card
                loyaltyCardSelectionView.closeScreen();

            }

        }
    }
}
