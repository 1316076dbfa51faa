package com.ixvonor.api.response;

import org.json.JSONObject;

/**
 * The signed-in session of a login, registration or profile update: the auth token, the user's
 * profile keyed by the sign-up config's field names, and the loyalty card code ("" when none).
 */
public final class LoginUserResponse {

    private final String mAuthToken;
    private final JSONObject mUser;
    private final String mLoyaltyCode;

    public LoginUserResponse(final JSONObject pReply) {
        // Each absent key becomes null. authToken and loyaltyCode are read with optString, and
        // user with optJSONObject, which also gives null when "user" is not an object.
        mAuthToken = pReply.optString("authToken", null);
        mUser = pReply.optJSONObject("user");
        mLoyaltyCode = pReply.optString("loyaltyCode", null);
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public JSONObject getUser() {
        return mUser;
    }

    public String getLoyaltyCode() {
        return mLoyaltyCode;
    }
}
