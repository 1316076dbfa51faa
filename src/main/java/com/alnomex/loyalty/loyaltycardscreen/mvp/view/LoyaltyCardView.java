package com.alnomex.loyalty.loyaltycardscreen.mvp.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.alnomex.logs.ILogType;

public interface LoyaltyCardView {

    void showUserCardLayout(String cardName, String cardNumber);

    void showQRBitmap(Bitmap bitmap);

    /**
     * Each of these two methods sets the button's visibility outright, whatever it was before.
     */
    void showMyBalanceButton();

    void hideMyBalanceButton();

    void showEmptyView();

    /**
     * Fills the empty view; a null button text and listener leave it without an action button.
     */
    void setEmptyView(String title, String description, String buttonText, View.OnClickListener btnOnClickListener, Uri uri, boolean isStyleSet);

    void setFirebaseAnalytics(ILogType logType);

    void openCardVerification();
}
