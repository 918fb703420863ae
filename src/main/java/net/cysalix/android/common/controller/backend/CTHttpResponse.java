/*
 * Holds one HTTP exchange's outcome as public fields: body object, status code and message, error
 * details, response headers.
 */
package net.cysalix.android.common.controller.backend;

import java.util.HashMap;

/**
 * Wrapper for a HTTP Response
 */
public class CTHttpResponse {
    public Object response;
    public int statusCode;
    public String statusMessage;
    public Throwable error;
    public String errorMessage;
    public HashMap<String, String> responseHeaders = new HashMap<>();
}
