/*
 * Wraps one private SharedPreferences file with typed getters and setters for the session token,
 * e-mail, profile, loyalty code, and the chosen venue, sales area and ordering mode. Every setter
 * writes with apply(), so later getters see the value at once while the disk write happens in the
 * background. The token, profile and loyalty setters also notify ProfileManager observers so
 * dependent screens can refresh. The e-mail, venue, ordering, location and table setters notify no
 * one.
 */
package com.obtavo.txdvenues.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnomex.profile.ProfileManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's state and the app's choices, kept in SharedPreferences.
 */
public class Preferences {

    public static final String PREFERENCES_NAME = "txd_preferences";

    /**
     * Keys of stored values; renaming one leaves values saved under the old name unread.
     */
    private static final String KEY_X_AUTH_TOKEN = "xAuthToken";
    private static final String KEY_EMAIL_ADDRESS = "emailAddress";
    private static final String KEY_USER_PROFILE = "userProfile";
    private static final String KEY_LOYALTY_CODE = "loyaltyCode";
    private static final String KEY_VENUE_ID = "venueId";
    private static final String KEY_SALES_AREA_ID = "salesAreaId";
    private static final String KEY_ORDERING_MODE = "orderingMode";
    private static final String KEY_ASKED_FOR_LOCATION_IN_BASKET = "askedForLocationInBasket";
    private static final String KEY_LAST_USED_TABLE = "lastUsedTable";
    private static final String KEY_LAST_USED_TABLE_TIME = "lastUsedTableTime";

    /**
     * Field names read from the stored profile JSON to build the loyalty card name.
     */
    private static final String PROFILE_FIRST_NAME = "first_name";
    private static final String PROFILE_LAST_NAME = "last_name";

    private final SharedPreferences mPreferences;

    public Preferences(Context pContext) {
        // Android returns the same SharedPreferences object for the same name, so all Preferences
        // instances share this state.
        mPreferences = pContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // ---------------
    // Session
    // ---------------

    public String getXAuthToken() {
        return mPreferences.getString(KEY_X_AUTH_TOKEN, null);
    }

    /**
     * Stores the session token; null or empty signs the user out.
     */
    public void setXAuthToken(String pXAuthToken) {
        // Writing null removes the key, so getXAuthToken then returns null. Observers are notified
        // after the in-memory change, so they read the new token.
        mPreferences.edit().putString(KEY_X_AUTH_TOKEN, pXAuthToken).apply();
        ProfileManager.getInstance().notifyObservers();
    }

    public boolean getIsSignedIn() {
        // Null and empty both count as signed out.
        String lToken = getXAuthToken();
        return lToken != null && lToken.length() > 0;
    }

    /**
     * The signed-in user's e-mail address, or the one a guest gave at checkout.
     */
    public String getEmailAddress() {
        return mPreferences.getString(KEY_EMAIL_ADDRESS, null);
    }

    public void setEmailAddress(String pEmailAddress) {
        mPreferences.edit().putString(KEY_EMAIL_ADDRESS, pEmailAddress).apply();
    }

    /**
     * The user's profile keyed by the sign-up config's field names (first_name, email, ...), or
     * null.
     */
    public JSONObject getUserProfile() {
        String lProfile = mPreferences.getString(KEY_USER_PROFILE, null);
        if (lProfile == null) {
            return null;
        }
        try {
            // A stored string that is not valid JSON yields null, the same as having no profile.
            return new JSONObject(lProfile);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setUserProfile(JSONObject pUserProfile) {
        // Null removes the stored profile rather than storing a text.
        mPreferences.edit().putString(KEY_USER_PROFILE, pUserProfile == null ? null : pUserProfile.toString()).apply();
        ProfileManager.getInstance().notifyObservers();
    }

    // ---------------
    // Loyalty
    // ---------------

    public String getLoyaltyCode() {
        return mPreferences.getString(KEY_LOYALTY_CODE, null);
    }

    public void setLoyaltyCode(String pLoyaltyCode) {
        mPreferences.edit().putString(KEY_LOYALTY_CODE, pLoyaltyCode).apply();
        ProfileManager.getInstance().notifyObservers();
    }

    /**
     * The name shown on the loyalty card: the user's first and last name.
     */
    public String getLoyaltyCardName() {
        JSONObject lProfile = getUserProfile();
        if (lProfile == null) {
            // With no profile the card name is empty. A missing last name leaves only the first
            // name, because trim removes the joining space.
            return "";
        }
        return (lProfile.optString(PROFILE_FIRST_NAME, "") + " " + lProfile.optString(PROFILE_LAST_NAME, "")).trim();
    }

    public boolean getSupportsLoyalty() {
        // Comes from the settings file through StyleHelper, not from SharedPreferences.
        return StyleHelper.getInstance().isLoyaltySupported();
    }

    // ---------------
    // Venue and ordering
    // ---------------

    public long getVenueId() {
        // -1 means no venue has been stored.
        return mPreferences.getLong(KEY_VENUE_ID, -1);
    }

    public void setVenueId(long pVenueId) {
        mPreferences.edit().putLong(KEY_VENUE_ID, pVenueId).apply();
    }

    /**
     * The current sales area, -1 when none is chosen.
     */
    public long getSalesAreaId() {
        return mPreferences.getLong(KEY_SALES_AREA_ID, -1);
    }

    public void setSalesAreaId(long pSalesAreaId) {
        mPreferences.edit().putLong(KEY_SALES_AREA_ID, pSalesAreaId).apply();
    }

    /**
     * The id of the current Basket.EOrderingMode, -1 when none is stored.
     */
    public int getOrderingModeId() {
        return mPreferences.getInt(KEY_ORDERING_MODE, -1);
    }

    public void setOrderingModeId(int pOrderingModeId) {
        mPreferences.edit().putInt(KEY_ORDERING_MODE, pOrderingModeId).apply();
    }

    public boolean hasAskedForLocationInBasket() {
        // False until setAskedForLocationInBasket stores a value.
        return mPreferences.getBoolean(KEY_ASKED_FOR_LOCATION_IN_BASKET, false);
    }

    public void setAskedForLocationInBasket(boolean pAsked) {
        mPreferences.edit().putBoolean(KEY_ASKED_FOR_LOCATION_IN_BASKET, pAsked).apply();
    }

    public void setLastUsedTable(String pTable, long pTimeMillis) {
        // The table and its time go in one edit, so they are stored together.
        mPreferences.edit().putString(KEY_LAST_USED_TABLE, pTable).putLong(KEY_LAST_USED_TABLE_TIME, pTimeMillis).apply();
    }
}
