package net.cysalix.android.common.controller.backend;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.params.HttpParams;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one HTTP request and wraps the outcome in a CTHttpResponse. Runs on a worker thread.
 */
public class ServerConnection {

    public enum ResponseType {
        /** response is the body as a String */
        RESP_TYPE_STRING,
        /** response is the open body stream; the caller reads and closes it */
        RESP_TYPE_INPUST_STREAM
    }

    /**
     * System property holding a server base such as http://127.0.0.1:8089. When set, every
     * request goes to that base with the path and query of its URL kept.
     */
    private static final String SERVER_PROPERTY = "mazika.server";

    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Never throws: a failure is stored in error and errorMessage, and statusCode stays -1 when
     * no response arrived. The body is read for every status, so error replies carry it too.
     * A null responseType reads the body as a String.
     */
    public CTHttpResponse sendRequestToServer(String url, String method, String contentType,
                                              HashMap<String, String> headers, HttpParams params,
                                              HttpEntity body, ResponseType responseType) {
        CTHttpResponse response = new CTHttpResponse();
        response.statusCode = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl(url)).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method);
            if (params != null && Boolean.FALSE.equals(params.getParameter("http.protocol.handle-redirects"))) {
                connection.setInstanceFollowRedirects(false);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The given content type, not the entity's own one (a StringEntity says text/plain).
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if ("POST".equals(method) || "PUT".equals(method)) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                if (body != null) {
                    body.writeTo(out);
                }
                out.close();
            }

            response.statusCode = connection.getResponseCode();
            response.statusMessage = connection.getResponseMessage();
            // Index 0 is the status line, whose key is null.
            for (int i = 0; connection.getHeaderField(i) != null; i++) {
                String name = connection.getHeaderFieldKey(i);
                if (name != null) {
                    response.responseHeaders.put(name, connection.getHeaderField(i));
                }
            }

            InputStream in = response.statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (responseType == ResponseType.RESP_TYPE_INPUST_STREAM) {
                response.response = in;
            } else if (in != null) {
                String charset = "UTF-8";
                String type = connection.getContentType();
                if (type != null && type.contains("charset=")) {
                    charset = type.substring(type.indexOf("charset=") + 8).split(";")[0].trim();
                }
                try {
                    response.response = IOUtils.toString(in, charset);
                } finally {
                    in.close();
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            response.error = e;
            response.errorMessage = e.getMessage();
        }
        return response;
    }

    /**
     * The URL with its scheme, host and port replaced by the mazika.server base when that
     * property is set; otherwise the URL unchanged.
     */
    public static String getServerUrl(String url) throws MalformedURLException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return url;
        }
        return server + new URL(url).getFile();
    }
}
