package net.cysalix.android.common.view;

import android.app.Application;
import android.content.Context;

/**
 * Application base class that makes the application reachable statically.
 */
public class CTApplication extends Application {

    private static volatile CTApplication application;

    /**
     * Kept from construction on, so it is set before any onCreate code runs.
     */
    public CTApplication() {
        application = this;
    }

    public static Context getContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }
}
