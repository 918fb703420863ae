/*
 * Common base for the app's background server operations: it shows a borderless, transparent
 * loading dialog, rewraps JSON parse failures with a localized message, and checks responses
 * before subclasses use them. There are two check paths. ensureHTTPRequestSucceeded relies on the
 * app server's custom headers, while doRoboconRequest sends content-API requests and checks only
 * connectivity and HTTP 200. The download helpers consult CachingManager first and batch the
 * uncached numeric content codes into one comma-separated request. They parse the reply with
 * JSONConverter and write each item back to the cache. downloadPlayListContentCollection builds on
 * downloadContentList and then drops entries that still lack content.
 */
package com.dalrodor.mazika.android.controller.backend;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.CachingManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.ContentHolder;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.model.PlaylistEntry;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.view.component.LoadingView;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;

import net.cysalix.android.common.controller.CTOperationResponse;
import net.cysalix.android.common.controller.backend.BaseOperation;
import net.cysalix.android.common.controller.backend.CTHttpError;
import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Utilities;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MazikaBaseOperation<T> extends BaseOperation<T> {

    public MazikaBaseOperation(Object requestID,
                               boolean isShowLoadingDialog, Context context) {
        super(requestID, isShowLoadingDialog, context);
    }

    @Override
    protected void showWaitingDialog() {
        // The dialog goes into the inherited field rather than a local variable, so it stays
        // reachable after this method returns.
        dialog = new Dialog(context);
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LoadingView loadingView = new LoadingView(context, LoadingView.LoadingColor.white);
            dialog.setContentView(loadingView);
            // The transparent window background leaves only the white LoadingView visible instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    protected CTOperationResponse doInBackground(Void... params) {
        // A JSONException captured by the base class is replaced by an exception carrying the
        // localized invalid-response text, with the original kept as cause so logs still show the
        // parse failure.
        CTOperationResponse response = super.doInBackground(params);
        if (response.error instanceof JSONException) {
            response.error = new Exception(context.getResources().getString(R.string.error_invalid_server_response), response.error);
        }
        return response;
    }

    /**
     * Only a 200 or 201 status has its body parsed; any other status returns null without reading
     * the body. An operationStatusCode of "0" after trimming yields Boolean.TRUE, while any other
     * value throws CTHttpError with the server's errorMessage and code 0. A missing field or a
     * non-JSON body raises JSONException.
     */
    public Object ensureTpayResponseSuccess(CTHttpResponse response) throws JSONException {
        Boolean result = null;
        if (response.statusCode == HttpStatus.SC_OK || response.statusCode == HttpStatus.SC_CREATED) {
            JSONObject respJsonObject = new JSONObject((String)response.response);
            String operationStatusCode = respJsonObject.getString("operationStatusCode");
            if (!operationStatusCode.trim().equals("0")) {
                String errorMsg = respJsonObject.getString("errorMessage");
                throw new CTHttpError(errorMsg, 0);
            } else {
                result = Boolean.TRUE;
            }
        }
        return result;
    }

    private void ensureResponseHasNoError(CTHttpResponse response)
    {
        // Connectivity is checked first, so with no network the user sees the offline message even
        // if a response object exists.
        if (!Utilities.isConnected(context)) {
            throw new RuntimeException(context.getResources().getString(R.string.no_network_connection_toast));
        }

        if (response == null) {
            throw new RuntimeException(context.getResources().getString(R.string.error_invalid_server_response));
        }

        // SocketTimeoutException is a subclass of IOException, so it must be tested before the
        // IOException branch to get the timeout message rather than the generic interruption text.
        if (response.error != null) {
            if (response.error instanceof SocketTimeoutException) {
                throw new RuntimeException(context.getResources().getString(R.string.error_request_time_out), response.error);
            }
            else if (response.error instanceof IOException) {
                throw new RuntimeException("Connection interrupted, please make sure of your internet connection", response.error);
            }
            else if (response.error instanceof JSONException) {
                throw  new RuntimeException(context.getResources().getString(R.string.error_invalid_server_response), response.error);
            }
            else {
                // Any other error type is reported with the operation's simple class name, which
                // identifies the failing subclass.
                throw new RuntimeException("Unexpected error " + Utilities.errorToString(response.error) + " at [" + getClass().getSimpleName() + "]",  response.error);
            }
        }
    }

    @Override
    protected void ensureHTTPRequestSucceeded(CTHttpResponse response) {

        ensureResponseHasNoError(response);

        // A response whose Server-Name header is absent or does not start with "Mazika" is treated
        // as not coming from the expected server and is rejected before any status is read.
        String serverName = response.responseHeaders.get("Server-Name");
        if (serverName == null || !serverName.startsWith("Mazika")) {
            throw new RuntimeException(context.getResources().getString(R.string.error_invalid_server_response_firewall));
        }

        // Only a Req-Status of exactly "1" counts as success; a missing header or any other value
        // falls through to error reporting, even when the HTTP status is 200.
        String requestStatus = response.responseHeaders.get("Req-Status");
        if (requestStatus != null && requestStatus.equals("1")) {
            return;
        }
        else {
            //request unsuccessful, get error info
            String errorCode = response.responseHeaders.get("Error-Code");
            String userMessage = response.responseHeaders.get("Error-User-Msg");
            String errorMessage = response.responseHeaders.get("Error-Msg");
            // When present, Error-Code overrides the HTTP status and must be an integer string, or
            // parseInt throws NumberFormatException. For example, header "42" with HTTP 200 gives
            // status 42.0.
            double statusCode = (errorCode != null) ? Integer.parseInt(errorCode) : response.statusCode;
            // The message is chosen in this order: non-empty Error-User-Msg, then non-empty
            // Error-Msg, then the HTTP status message.
            String message = (userMessage != null && userMessage.length() > 0) ? userMessage : ((errorMessage != null && errorMessage.length() > 0) ? errorMessage : response.statusMessage);
            throw new CTHttpError(message, statusCode);
        }
    }

    /**
     * Content-API responses are checked only for transport errors and a plain 200 status, with no
     * header checks; statuses such as 201 count as errors here.
     */
    protected void ensureRoboconHTTPRequestSucceeded(CTHttpResponse response)
    {
        ensureResponseHasNoError(response);

        if (response.statusCode != HttpStatus.SC_OK) {
            throw new CTHttpError(response.statusMessage, response.statusCode);
        }
    }

    /**
     * Connectivity is checked here and again inside ensureResponseHasNoError, and either failure
     * throws the offline message. No separate parameters are passed to the connection, so
     * everything travels in the URL. The response is returned only after the check passes, so
     * callers cast its body directly.
     */
    public CTHttpResponse doRoboconRequest(String requestUrl, String methodType, String contentType,
                                       HashMap<String, String> additionalHeaders, HttpEntity bodyEntity,
                                       ServerConnection.ResponseType responseType)
    {
        if (!Utilities.isConnected(context)) {
            throw new RuntimeException(context.getResources().getString(R.string.no_network_connection_toast));
        }

        ServerConnection serverConnection = new ServerConnection();

        CTHttpResponse response = serverConnection.sendRequestToServer(requestUrl, methodType, contentType, additionalHeaders, null, bodyEntity, responseType);

        ensureRoboconHTTPRequestSucceeded(response);
        return response;
    }

    /**
     * Fills in content on the holders in place and returns the same list. Holders that already
     * have content, or whose code isn't numeric, are left as they are. Cache hits are set
     * directly, and a failed cache load falls through to download. Unlike
     * downloadContentListDetails, a download failure is rethrown as a RuntimeException.
     */
    public List<? extends ContentHolder> downloadContentList(List<? extends ContentHolder> contentsCodes) {
        CachingManager cachingManager = CachingManager.getInstance();

        // Despite its name, this maps each code still to be downloaded to its holder, so
        // downloaded items can be routed back.
        HashMap<String, ContentHolder> cachedContents = new HashMap<>();

        String functionString = "http://content-api.example/rcsl/RoboConDataExposer?catid=" + Engine.ROBOCON_CAT_ID_BROWSING + "&contentId=";

        String expiredContentsCodes = "";

        //check cahce
        for (int i = contentsCodes.size() - 1; i >= 0; i--) {
            // The loop runs from the end of the list; a code such as "abc" fails parseLong, is
            // skipped, and keeps null content.
            String contentCode = contentsCodes.get(i).getContentCode();
            if (contentsCodes.get(i).getContent() == null) {
                try {
                    Long.parseLong(contentCode);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    continue;
                }
                if (cachingManager.isContentCachedAndNotExpired(contentCode, false)) {
                    //cached content
                    try {
                        contentsCodes.get(i).setContent(cachingManager.loadContent(contentCode, false));
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //else we should download
                expiredContentsCodes += contentCode +",";
                // With duplicate codes, the last put wins, which is the earliest holder in the
                // list because the loop runs backwards. Only that holder receives the downloaded
                // content.
                cachedContents.put(contentCode, contentsCodes.get(i));
            }
        }
        if (expiredContentsCodes.length() > 0) {
            // Drops the trailing comma. For example, codes 12 and 7 visited in that order build
            // "12,7," and then "12,7".
            expiredContentsCodes = expiredContentsCodes.substring(0, expiredContentsCodes.length() - 1);
            String requestUrl = functionString +expiredContentsCodes;
            requestUrl = Consts.appendRobbocoDefaultParams(requestUrl);
            try {
                CTHttpResponse response = doRoboconRequest(requestUrl, "GET", null, Consts.addRoboconControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);
                List<Content> downloadedContent = JSONConverter.parseContentList(new JSONObject((String) response.response));
                for (Content content : downloadedContent) {
                    cachedContents.get(content.getCode()).setContent(content);
                    cachingManager.saveContent(content, false);
                }
            } catch (Exception e) {
                LogManager.warning("Failed to download content details", e);
                // Runtime exceptions propagate unchanged, and checked ones, such as JSONException
                // from parsing, are wrapped.
                throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e);
            }
        }
        return contentsCodes;
    }

    /**
     * Returns a map from code to content instead of changing holders. Non-numeric codes are absent
     * from the map. Download errors are only logged, so after a failure the map holds just the
     * cached entries.
     */
    public HashMap<String, Content> downloadContentListDetails(List<String> contentsCodes) {
        CachingManager cachingManager = CachingManager.getInstance();

        HashMap<String, Content> cachedContents = new HashMap<>();

        String functionString = "http://content-api.example/rcsl/RoboConDataExposer?catid=" + Engine.ROBOCON_CAT_ID_BROWSING + "&contentId=";

        String expiredContentsCodes = "";

        //check cahce
        for (int i = contentsCodes.size() - 1; i >= 0; i--) {
            String contentCode = contentsCodes.get(i);
            try {
                Long.parseLong(contentCode);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                continue;
            }
            if (cachingManager.isContentCachedAndNotExpired(contentsCodes.get(i), false)) {
                //cached content
                try {
                    cachedContents.put(contentCode, cachingManager.loadContent(contentsCodes.get(i), false));
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //else we should download
            expiredContentsCodes += contentCode +",";
        }
        if (expiredContentsCodes.length() > 0) {
            expiredContentsCodes = expiredContentsCodes.substring(0, expiredContentsCodes.length() - 1);
            String requestUrl = functionString +expiredContentsCodes;
            requestUrl = Consts.appendRobbocoDefaultParams(requestUrl);
            try {
                CTHttpResponse response = doRoboconRequest(requestUrl, "GET", null, Consts.addRoboconControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);
                List<Content> downloadedContent = JSONConverter.parseContentList(new JSONObject((String) response.response));
                for (Content content : downloadedContent) {
                    cachedContents.put(content.getCode(), content);
                    cachingManager.saveContent(content, false);
                }
            } catch (Exception e) {
                LogManager.warning("Failed to download content details", e);
            }
        }
        return cachedContents;
    }

    /**
     * Returns null for a non-numeric code. Otherwise it reads the cache and downloads when the
     * cached copy is missing or expired. If the download fails, the cached copy is returned,
     * possibly stale, or null if there was none.
     */
    public Content downloadContentDetails(String contentCode) {
        CachingManager cachingManager = CachingManager.getInstance();

        Content cachedContent = null;

        String functionString = "http://content-api.example/rcsl/RoboConDataExposer?catid=" + Engine.ROBOCON_CAT_ID_BROWSING + "&contentId=";

        String expiredContentsCodes = "";

        try {
            Long.parseLong(contentCode);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return cachedContent;
        }

        try {
            // The cache is read before the expiry check so that an expired copy remains available
            // as a fallback.
            cachedContent = cachingManager.loadContent(contentCode, false);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.warning(e.getMessage());
        }
        //check cahce

        if (cachedContent == null || !cachingManager.isContentCachedAndNotExpired(contentCode, false)) {
            //not cached or expired, download it
            expiredContentsCodes = contentCode;

            String requestUrl = functionString +expiredContentsCodes;
            requestUrl = Consts.appendRobbocoDefaultParams(requestUrl);
            try {
                CTHttpResponse response = doRoboconRequest(requestUrl, "GET", null, Consts.addRoboconControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);
                //parse json
                cachedContent = JSONConverter.parseContentJSON(new JSONObject((String) response.response), Engine.ROBOCON_CAT_ID_BROWSING);
                // The cache is written only after parsing succeeds, so a bad reply never replaces
                // a cached entry.
                cachingManager.saveContent(cachedContent, false);
            } catch (Exception e) {
                LogManager.warning("Failed to download content details", e);
            }
        }
        return cachedContent;
    }
    /*
    *	Downloads the playlist content and removes the entries that have invalid or non-existent content ID
    */

    public Playlist downloadPlayListContentCollection(Playlist playlist) {
        // The playlist's own song list is passed along, so downloadContentList fills in these
        // entries in place and the removals below change the playlist itself.
        List<PlaylistEntry> entryList = playlist.getSongList();
        downloadContentList(entryList);
        //delete trash items
        for (int i = entryList.size() - 1; i >= 0; i--) {
            // Iterating backwards keeps indices valid while removing. Entries without content
            // include those with non-numeric codes and those whose ids the server did not return.
            // If the download throws, no entries are removed.
            PlaylistEntry entry = entryList.get(i);
            if (entry.getContent() == null) {
                entryList.remove(i);
            }
        }
        return playlist;
    }
}
