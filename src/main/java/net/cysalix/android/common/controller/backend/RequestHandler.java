package net.cysalix.android.common.controller.backend;

import java.net.HttpURLConnection;

/**
 * Helpers to interpret the outcome of a request.
 */
public class RequestHandler {

    /**
     * True for the HTTP statuses that mean the request timed out (408 and 504).
     */
    public static boolean isRequestTimedOut(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                || statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
    }
}
