package com.obtavo;

import com.ixvonor.api.APIErrorHandler;
import com.ixvonor.api.response.ApiError;

/**
 * The error type of TXDIOrderClient.ResponseCallback and BasketDialog; the same error as ApiError,
 * which it extends.
 */
public class APIError extends ApiError {

    public APIError(final int pHttpCode, final String pTitle, final String pMessage) {
        super(pHttpCode, pTitle, pMessage);
    }

    public static APIError noInternetConnectionError() {
        // Copies the shared no-connection entry into an APIError, so callers typed to APIError can
        // receive it.
        final ApiError lError = APIErrorHandler.API_ERROR_MAP.get(APIErrorHandler.NO_INTERNET_CONNECTION);
        return new APIError(lError.getHttpCode(), lError.getTitle(), lError.getMessage());
    }
}
