package net.cysalix.android.common.controller.backend;

/**
 * Interface to observe a request.
 */
public interface RequestObserver {

    /**
     * Notify a request update
     */
    void updateStatus(Integer requestId, String info);

    /**
     * Notify a request finished.
     */
    void handleRequestFinished(Object context, Throwable error, Object response);

    /**
     * Notify a request canceled.
     */
    void requestCanceled(Integer requestId, Throwable error);
}
