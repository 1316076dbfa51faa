package com.ixvonor.api.response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An error of the ordering API: the server's "error" object, or one the client makes itself
 * (no connection, unreadable reply). The code is the server's app code, such as -968.
 */
public class ApiError {

    /**
     * Holds the "code" of an error object. optInt gives 0 when the reply has none.
     */
    private final int mHttpCode;
    private final String mTitle;
    private final String mMessage;
    /**
     * Stays null, and the ingredient id stays 0, when the three-argument constructor is used.
     */
    private JSONArray mJsonArrayMissingFields;
    private long mIngredientId;

    public ApiError(final int pHttpCode, final String pTitle, final String pMessage) {
        mHttpCode = pHttpCode;
        mTitle = pTitle;
        mMessage = pMessage;
    }

    /**
     * Reads the reply's "error" object: code, title, message, and the optional missingFields
     * ([{"Key","Description"}]) and ingredientId.
     */
    public ApiError(final JSONObject pError) {
        // A missing title or message stays null, not "".
        this(pError.optInt("code"), pError.optString("title", null), pError.optString("message", null));
        mJsonArrayMissingFields = pError.optJSONArray("missingFields");
        // optLong gives 0 when ingredientId is absent.
        mIngredientId = pError.optLong("ingredientId");
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public JSONArray getJsonArrayMissingFields() {
        return mJsonArrayMissingFields;
    }

    public long getIngredientId() {
        return mIngredientId;
    }
}
