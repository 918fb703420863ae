package net.cysalix.android.common.helper;

import android.util.Log;

/**
 * Debug log.
 */
public class Logger {

    private static Logger instance;

    public static synchronized Logger instance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    /**
     * Verbose log of msg (any object, written with String.valueOf). Every caller passes false as
     * the flag, which is accepted and not used.
     */
    public void v(String tag, Object msg, boolean flag) {
        Log.v(tag, String.valueOf(msg));
    }
}
