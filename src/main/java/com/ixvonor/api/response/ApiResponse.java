package com.ixvonor.api.response;

import org.json.JSONObject;

/**
 * The raw successful reply of one call, handed to the callbacks beside the interpreted result.
 */
public class ApiResponse {

    public final String method;
    public final JSONObject reply;

    /**
     * The reply is stored as given, so every holder of this response sees the same object.
     */
    public ApiResponse(final String pMethod, final JSONObject pReply) {
        method = pMethod;
        reply = pReply;
    }
}
