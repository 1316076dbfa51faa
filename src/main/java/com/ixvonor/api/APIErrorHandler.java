/*
 * Keeps a fixed table of client-side errors keyed by code, and makes a new ApiError with a screen
 * name filled into the message. iOrderClient and ApiRequest both use the unreadable-reply entry
 * with "This screen".
 */
package com.ixvonor.api;

import com.ixvonor.api.response.ApiError;

import java.util.HashMap;
import java.util.Map;

/**
 * The errors the client makes itself, by code. A message may hold one "%s" for the screen name.
 */
public final class APIErrorHandler {

    public static final int UNREADABLE_REPLY = 3840;
    public static final int NO_INTERNET_CONNECTION = -1009;

    public static final Map<Integer, ApiError> API_ERROR_MAP = new HashMap<Integer, ApiError>() {{
        put(UNREADABLE_REPLY, new ApiError(UNREADABLE_REPLY, "Something went wrong",
                "%s could not read the reply from the server. Please try again."));
        put(NO_INTERNET_CONNECTION, new ApiError(NO_INTERNET_CONNECTION, "No Internet Connection",
                "Please check your internet connection and try again."));
    }};

    private APIErrorHandler() {
    }

    /**
     * Returns a fresh ApiError and leaves the shared map entry unchanged. A message without "%s"
     * comes back as it was, because String.format ignores extra arguments.
     */
    public static ApiError formatApiError(final ApiError pError, final String pScreenName) {
        return new ApiError(pError.getHttpCode(), pError.getTitle(), String.format(pError.getMessage(), pScreenName));
    }
}
