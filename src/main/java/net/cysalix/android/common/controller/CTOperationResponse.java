package net.cysalix.android.common.controller;

/**
 * Result of an operation: the response object if it succeeded,
 * or the error that occurred
 */
public class CTOperationResponse {
    /**
     * Typed as Object, so callers must cast it to the type they expect.
     */
    public Object response;
    public Throwable error;
}
