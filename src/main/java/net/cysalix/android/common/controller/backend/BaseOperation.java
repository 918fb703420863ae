package net.cysalix.android.common.controller.backend;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import net.cysalix.android.common.controller.CTOperationResponse;
import net.cysalix.android.common.view.dialogs.CoformatiqueLoadingDialog;

import org.apache.http.HttpEntity;
import org.apache.http.params.HttpParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An operation run in the background: doMain() does the work on a worker thread, and the
 * observers hear the result (or the error) on the main thread, with the very requestID object
 * given to the constructor.
 * A running operation can be found through getActiveOperationByRequestId / getActiveOperation
 * from the moment it is executed until just before its observers are told.
 */
public abstract class BaseOperation<T> extends AsyncTask<Void, String, CTOperationResponse> {

    private static final List<BaseOperation<?>> activeOperations = new ArrayList<BaseOperation<?>>();

    protected Object requestID;
    private boolean isShowLoadingDialog;
    protected Context context;
    protected Dialog dialog;

    private final CopyOnWriteArrayList<RequestObserver> observers = new CopyOnWriteArrayList<RequestObserver>();

    public BaseOperation(Object requestID, boolean isShowLoadingDialog, Context context) {
        this.requestID = requestID;
        this.isShowLoadingDialog = isShowLoadingDialog;
        this.context = context;
    }

    /**
     * The work of the operation; its result becomes the response the observers receive.
     * Runs on the worker thread, or directly when another operation calls it.
     */
    public abstract T doMain() throws Throwable;

    /**
     * Adds the observer (once) and returns this operation, so calls can be chained.
     */
    public BaseOperation<T> addRequsetObserver(RequestObserver observer) {
        observers.addIfAbsent(observer);
        return this;
    }

    public static BaseOperation<?> getActiveOperationByRequestId(Object requestID) {
        synchronized (activeOperations) {
            for (BaseOperation<?> operation : activeOperations) {
                if (requestID == null ? operation.requestID == null : requestID.equals(operation.requestID)) {
                    return operation;
                }
            }
        }
        return null;
    }

    public static BaseOperation<?> getActiveOperation(Class<?> operationClass) {
        synchronized (activeOperations) {
            for (BaseOperation<?> operation : activeOperations) {
                if (operationClass.isInstance(operation)) {
                    return operation;
                }
            }
        }
        return null;
    }

    protected void showWaitingDialog() {
        dialog = new CoformatiqueLoadingDialog(context, null, null);
        dialog.show();
    }

    /**
     * Runs on the thread that called execute().
     */
    @Override
    protected void onPreExecute() {
        synchronized (activeOperations) {
            activeOperations.add(this);
        }
        if (isShowLoadingDialog) {
            showWaitingDialog();
        }
    }

    /**
     * Never returns null: the response holds doMain()'s result or the error it threw.
     */
    @Override
    protected CTOperationResponse doInBackground(Void... params) {
        CTOperationResponse response = new CTOperationResponse();
        try {
            response.response = doMain();
        } catch (Throwable e) {
            response.error = e;
        }
        return response;
    }

    /**
     * Hook for subclasses, run on the main thread before the observers are told.
     */
    protected void doOnPostExecute(CTOperationResponse result) {
    }

    @Override
    protected void onPostExecute(CTOperationResponse result) {
        finish();
        doOnPostExecute(result);
        for (RequestObserver observer : observers) {
            observer.handleRequestFinished(requestID, result.error, result.response);
        }
    }

    @Override
    protected void onCancelled(CTOperationResponse result) {
        finish();
        Integer id = requestID instanceof Integer ? (Integer) requestID : null;
        for (RequestObserver observer : observers) {
            observer.requestCanceled(id, result != null ? result.error : null);
        }
    }

    private void finish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        synchronized (activeOperations) {
            activeOperations.remove(this);
        }
    }

    public CTHttpResponse doRequest(String url, String method, String contentType,
                                    HashMap<String, String> headers, HttpEntity body,
                                    ServerConnection.ResponseType responseType) {
        return doRequest(url, method, contentType, headers, null, body, responseType);
    }

    public CTHttpResponse doRequest(String url, String method, String contentType,
                                    HashMap<String, String> headers, HttpParams params, HttpEntity body,
                                    ServerConnection.ResponseType responseType) {
        CTHttpResponse response = new ServerConnection().sendRequestToServer(url, method, contentType, headers, params, body, responseType);
        ensureHTTPRequestSucceeded(response);
        return response;
    }

    /**
     * Throws a CTHttpError when the request failed: code -1 when no response arrived, else the
     * HTTP status when it is not 2xx.
     */
    protected void ensureHTTPRequestSucceeded(CTHttpResponse response) {
        if (response.error != null) {
            throw new CTHttpError(response.errorMessage, -1);
        }
        if (response.statusCode < 200 || response.statusCode >= 300) {
            throw new CTHttpError(response.statusMessage, response.statusCode);
        }
    }
}
