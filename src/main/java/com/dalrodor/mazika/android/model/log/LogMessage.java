/*
 * Wraps a log text together with its creation time in milliseconds since the epoch; toString
 * returns the text itself, so the message prints as written. Both static create methods build the
 * object through the constructor.
 */
package com.dalrodor.mazika.android.model.log;

import java.util.Date;
import java.util.HashMap;

import net.cysalix.android.common.controller.backend.CTHttpResponse;

public class LogMessage {


    
    @Override
    public String toString() {
        return log;
    }


    private static final String KEY_HTTP_MESSAGE = "message";

    private static final String KEY_HTTP_DETAILS = "http";

    private String log;

    /**
     * This initializer runs as each instance is constructed, before the constructor body.
     */
    private long timestamp = new Date().getTime();

    HashMap<String,Object> messageDetails;

    
    public static LogMessage create(String message) {
        return new LogMessage(message);
    }


    public static LogMessage create(String message, CTHttpResponse httpTransation) {
        LogMessage logMessage = new LogMessage(message);
        

        return logMessage;
    }
    
    public LogMessage(String log) {
        this.log = log;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
