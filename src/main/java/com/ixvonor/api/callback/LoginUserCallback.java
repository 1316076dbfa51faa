package com.ixvonor.api.callback;

import android.content.Context;

import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.LoginUserResponse;
import com.ixvonor.events.EventUserSignInStateChanged;
import com.obtavo.model.Accessor;

import org.greenrobot.eventbus.EventBus;

/**
 * Stores the session of a login, registration or profile update in the preferences. A callback
 * made for a sign-in (login, registration) then tells the app that the user signed in.
 */
public class LoginUserCallback extends ApiCallback<LoginUserResponse> {

    private final boolean mIsSignIn;

    /**
     * @param pContext the calling screen
     * @param pIsSignIn true for a login or registration, false for a profile update
     */
    public LoginUserCallback(final Context pContext, final boolean pIsSignIn) {
        mIsSignIn = pIsSignIn;
    }

    @Override
    public void onRequestResult(final iOrderClient pClient, final ApiResponse pApiResponse, final LoginUserResponse pResponse) {
        // A missing or empty token leaves the stored one in place, so a reply without one does not
        // end the session.
        if (iOrderClient.isValidEntity(pResponse.getAuthToken())) {
            Accessor.getCurrent().getPreferences().setXAuthToken(pResponse.getAuthToken());
        }
        if (pResponse.getUser() != null) {
            Accessor.getCurrent().getPreferences().setUserProfile(pResponse.getUser());
            // optString gives "" when the user object has no "email", and that "" overwrites the
            // stored address.
            Accessor.getCurrent().getPreferences().setEmailAddress(pResponse.getUser().optString("email"));
        }
        if (pResponse.getLoyaltyCode() != null) {
            Accessor.getCurrent().getPreferences().setLoyaltyCode(pResponse.getLoyaltyCode());
        }
        // Posted only after the preferences are written, so subscribers already read the new
        // session.
        if (mIsSignIn) {
            EventBus.getDefault().post(new EventUserSignInStateChanged(true));
        }
    }
}
