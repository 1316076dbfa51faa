package com.ixvonor.api.callback;

import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;

import org.json.JSONObject;

/**
 * The result of one API call, delivered on the main thread. Subclasses override what they need
 * and call super where the base does shared work.
 */
public class ApiCallback<T> {

    /**
     * Both methods are empty, so a subclass overrides only the outcome it needs. iOrderClient
     * calls them on the main thread.
     */
    public void onRequestResult(final iOrderClient pClient, final ApiResponse pApiResponse, final T pResult) {
    }

    /**
     * @param pReply the server's reply, or null when none was read
     */
    public void onRequestFailed(final JSONObject pReply, final ApiError pApiError) {
    }
}
