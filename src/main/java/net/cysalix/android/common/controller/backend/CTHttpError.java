package net.cysalix.android.common.controller.backend;

/**
 * A request that reached the server but did not succeed: the message to show and the status
 * code (the HTTP status, or the error code the server sent).
 */
public class CTHttpError extends RuntimeException {

    private final String errorMsg;
    private final int statusCode;

    /**
     * Takes a double so that both int codes and codes computed as double can be passed; the code
     * is kept as int.
     */
    public CTHttpError(String errorMsg, double statusCode) {
        super(errorMsg);
        this.errorMsg = errorMsg;
        this.statusCode = (int) statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
