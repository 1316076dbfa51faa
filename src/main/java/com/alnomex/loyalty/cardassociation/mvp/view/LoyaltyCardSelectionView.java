/*
 * What the card selection presenter drives on its screen: the card image or a default icon, event
 * logging, verification and closing.
 */
package com.alnomex.loyalty.cardassociation.mvp.view;

import android.net.Uri;

import com.alnomex.logs.ILogType;

public interface LoyaltyCardSelectionView {

    void showCardImage(Uri uri);

    void showDefaultCardicon();

    void setFirebaseAnalytics(ILogType iLogType);

    void openVerificationScreen();

    void closeScreen();
}
