/*
 * Decides which state the loyalty card screen shows and fills the view for it. updateLayout
 * checks, in order, for a stored card code, whether association is allowed and whether loyalty is
 * supported, and picks the first match: the card with its QR code, an empty view offering
 * association, an empty view saying no card yet, or an unsupported message. Texts and the optional
 * image come from StyleHelper, while the view handles layout and navigation.
 * buttonViewAccountClicked separately routes to native or screen-based sign-up.
 */
package com.alnomex.loyalty.loyaltycardscreen.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.SignupActivity;
import com.obtavo.txdvenues.prefs.Preferences;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.util.QRCodeEncoder;
import com.alnomex.logs.LoyaltyLogsType;
import com.alnomex.loyalty.LoyaltyHelper;
import com.alnomex.loyalty.loyaltycardscreen.mvp.view.LoyaltyCardView;

public class LoyaltyCardPresenterImpl implements LoyaltyCardPresenter {

    private Context mContext;
    private LoyaltyCardView loyaltyCardView;

    public LoyaltyCardPresenterImpl(LoyaltyCardView loyaltyCardView, Context context) {
        this.loyaltyCardView = loyaltyCardView;
        mContext = context;
    }

    @Override
    public void updateLayout() {
        Log.d("API7","has loyalty card; " + LoyaltyHelper.userHasLoyaltyCard()+ "  can associate " + LoyaltyHelper.canUserAssociateCard() + "  supportloya " + LoyaltyHelper.supportLoyalty());

        // Order matters: a stored card wins over every other state. For example, with a code
        // present and loyalty unsupported, the card is still shown, only without the balance
        // button.
        if (LoyaltyHelper.userHasLoyaltyCard()) {
            // user has  loyalty card
            showUserLoyaltyCard();

        } else if (LoyaltyHelper.canUserAssociateCard()) {
            // user dont have card can associate
            showCanAssociateCardEmptyView();
        } else  if (LoyaltyHelper.supportLoyalty()){
            showNoLoyaltyEmptyView();
            // user dont have card cant associate
        } else {
            showUnsupportedEmptyView();
        }
    }

    private void showUserLoyaltyCard(){
        Preferences pref =Accessor.getCurrent().getPreferences();
        pref.getLoyaltyCardName();
        loyaltyCardView.showUserCardLayout(pref.getLoyaltyCardName(), LoyaltyHelper.getLoyaltyCardCode());
        // The QR bitmap encodes the same stored code that is shown as text.
        loyaltyCardView.showQRBitmap(QRCodeEncoder.getQRBitmap(LoyaltyHelper.getLoyaltyCardCode()));

        // The balance button depends only on loyalty support.
        if(LoyaltyHelper.supportLoyalty()){
            loyaltyCardView.showMyBalanceButton();
        }else {
            loyaltyCardView.hideMyBalanceButton();
        }
    }

    private void showCanAssociateCardEmptyView() {
        loyaltyCardView.showEmptyView();
        String title, detail, buttontext;
        Uri uri = null;
        View.OnClickListener listener;

        title = StyleHelper.getInstance().getAddLoyaltyCardTitle();
        detail = StyleHelper.getInstance().getAddLoyaltyCardDescription() + " ";
        buttontext = StyleHelper.getInstance().getAddLoyaltyCardButtonTitle();
        // The URI stays null when no URL is configured, and the view receives that null.
        if(StyleHelper.getInstance().getAddLoyaltyCardImageUrl().length() > 0) {
            uri = Uri.parse(StyleHelper.getInstance().getAddLoyaltyCardImageUrl());
        }

        // A click logs the event and then opens verification; the empty view's own impression is
        // logged just below, when it is built.
        listener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loyaltyCardView.setFirebaseAnalytics(LoyaltyLogsType.LOYALTY_CARD_ASSOCIATE_CARD_CLICK); // firebase
                loyaltyCardView.openCardVerification();
            }
        };
        loyaltyCardView.setFirebaseAnalytics(LoyaltyLogsType.LOYALTY_CARD_ASSOCIATE_EMPTY_VIEW); // firebase
        // Unlike the other two empty views, this one passes a button text and a listener, and true
        // as the last argument.
        loyaltyCardView.setEmptyView(title, detail, buttontext, listener, uri, true);
    }

    private void showNoLoyaltyEmptyView(){
        loyaltyCardView.showEmptyView();
        String title, detail, buttontext;
        Uri uri = null;
        View.OnClickListener listener;

        title ="No "+ StyleHelper.getInstance().getLoyaltyCardPhrase();
        // Example: with a phrase of "loyalty card" and an app name of "Shop", this gives "When a
        // loyalty card has been allocated to your Shop app account, it will appear here."
        detail = String.format("When a %s has been allocated to your %s app account, it will appear here.", StyleHelper.getInstance().getLoyaltyCardPhrase(), mContext.getResources().getString(R.string.settings_app_appname));
        buttontext = null;
        listener = null;

        loyaltyCardView.setEmptyView(title, detail, buttontext, listener, uri, false);
    }

    private void showUnsupportedEmptyView(){
        loyaltyCardView.showEmptyView();
        String title, detail;
        title ="Unsupported";
        detail = "There is currently no support for loyalty in the app.";
        loyaltyCardView.setEmptyView(title, detail, null, null, null, false);
    }

    @Override
    public void buttonViewAccountClicked(BaseActivity activity) {
        // Native login launches the in-app sign-up with extras to show a back button and to finish
        // after sign-in; otherwise SignupActivity is started with only the back-button extra.
        if(StyleHelper.getInstance().isUseNativeLogin(activity)) {
            Bundle extras = new Bundle();
            extras.putBoolean("INTENTKEY_SIGNUP_SHOULD_SHOW_BACKBUTTON", true);
            extras.putBoolean("KEY_EXTRAS_FINIS_AFTER_SIGNIN", true);
            activity.onLaunchNativeSignUp(true, extras, true);
        }else {
            Intent intent = new Intent(activity, SignupActivity.class);
            intent.putExtra("INTENTKEY_SIGNUP_SHOULD_SHOW_BACKBUTTON", true);
            activity.startActivity(intent);
        }
    }
}
