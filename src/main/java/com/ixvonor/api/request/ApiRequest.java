package com.ixvonor.api.request;

import com.ixvonor.api.APIErrorHandler;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call of the ordering API: a JSON object POSTed to the base URL plus the method name, which
 * answers a JSON object.
 */
public final class ApiRequest {

    /**
     * Values are in milliseconds: 15 s to connect and 30 s per read. Exceeding either throws an
     * IOException.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private ApiRequest() {
    }

    /**
     * Sends the body and reads the reply, whatever the HTTP status. Blocks: run it off the main
     * thread.
     */
    public static JSONObject post(final String pUrl, final JSONObject pBody) throws IOException, JSONException {
        final HttpURLConnection lConnection = (HttpURLConnection) new URL(pUrl).openConnection();
        try {
            final byte[] lBody = pBody.toString().getBytes(StandardCharsets.UTF_8);
            lConnection.setRequestMethod("POST");
            lConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            lConnection.setReadTimeout(READ_TIMEOUT_MS);
            lConnection.setDoOutput(true);
            // The length is the UTF-8 byte count, not the character count; "é", for example, is 2
            // bytes.
            lConnection.setFixedLengthStreamingMode(lBody.length);
            lConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream lOut = lConnection.getOutputStream()) {
                lOut.write(lBody);
            }
            // Error statuses are read from the error stream, so a server's JSON error body still
            // reaches the caller.
            final InputStream lStream = lConnection.getResponseCode() >= 400 ? lConnection.getErrorStream() : lConnection.getInputStream();
            if (lStream == null) {
                // An error status with no body is thrown as an IOException, which the client
                // reports as no connection.
                throw new IOException("HTTP " + lConnection.getResponseCode() + " without a body");
            }
            final ByteArrayOutputStream lReply = new ByteArrayOutputStream();
            try (InputStream lIn = lStream) {
                final byte[] lBuffer = new byte[8192];
                for (int n; (n = lIn.read(lBuffer)) != -1; ) {
                    lReply.write(lBuffer, 0, n);
                }
            }
            // The whole reply must be one JSON object; a top-level array or non-JSON text throws
            // JSONException.
            return new JSONObject(new String(lReply.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            // Disconnects on failure as well as success.
            lConnection.disconnect();
        }
    }

    /**
     * A typed request: its parameters, the server method it calls, and how its reply is read.
     * iOrderClient.execute runs it.
     */
    public static abstract class Obj<R, C extends iOrderClient<?>> {

        private final Map<String, Object> mParameters;

        public Obj(final Map<String, Object> pParameters) {
            // Kept by reference; the client copies it before adding the auth token.
            mParameters = pParameters;
        }

        public Map<String, Object> getParameters() {
            return mParameters;
        }

        public abstract String getMethod();

        /**
         * The error of a reply that has no "error" object: anything but "response":"OK" is
         * unreadable.
         */
        public ApiError getError(final JSONObject pReply) throws JSONException {
            // "OK" is matched in any case. A missing "response" throws JSONException, which the
            // client turns into this same unreadable error.
            return pReply.getString("response").equalsIgnoreCase("OK") ? null : APIErrorHandler.formatApiError(APIErrorHandler.API_ERROR_MAP.get(APIErrorHandler.UNREADABLE_REPLY), "This screen");
        }

        public abstract R interpret(C pClient, JSONObject pReply) throws JSONException;
    }
}
