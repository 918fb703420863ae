/*
 * Maps the client configured in Consts to the theme style resource used for that client build. The
 * lookups are static and read no instance state, so the lazily created singleton carries no data.
 * A caller asks getClientTheme for a style id, which switches on getAppClient.
 */
package com.dalrodor.mazika.android.controller.apps;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.model.Consts;

/**
 * Used to manage apps based on client
 */
public class AppManager {

    /**
     * Created on the first getInstance call and holds no fields of its own.
     */
    private static AppManager _instance = null;

    //==============================================================================================

    public static AppManager getInstance() {
        if (_instance == null) {
            _instance = new AppManager();
        }
        return _instance;
    }

    private AppManager() {}

    //==============================================================================================

    /**
     * Get the app client based on {@link com.dalrodor.mazika.android.controller.apps.AppClient}
     */
    public static AppClient getAppClient() {
        // getClientTheme switches on this value, and a switch on a null enum throws
        // NullPointerException, so Consts must hold a client.
        return Consts.getAPP_CLIENT();
    }

    /**
     * Based on client, the theme will be passed, for details see {@link com.dalrodor.mazika.android.controller.apps.AppClient}
     */
    public static int getClientTheme() {
        // Starts from the base style, which is returned unchanged only if getAppClient yields a
        // constant that has no case below.
        int result = R.style.Theme_Mazika_Base;

        // Each of the eight constants has its own case, so adding a client without a case here
        // silently falls back to the base style.
        switch (getAppClient()) {
            case CLIENT_MAZIKA:
                result = R.style.Theme_Mazika_Base;
                break;
            case CLIENT_OOREDOO:
                result = R.style.Theme_Ooredo_Base_Ooredoo;
                break;
            case CLIENT_WIND:
                result = R.style.Theme_Wind_Base_Wind;
                break;
            case CLIENT_VODAFONE_IN_EG:
                result = R.style.Theme_Vodafone_In_EG_Base_Vodafone;
                break;
            case CLIENT_ISLAMIC_QATAR:
                result = R.style.Theme_Islamic_Base_IslamicQatar;
                break;
            case CLIENT_ISLAMIC_KSA:
                result = R.style.Theme_Islamic_Base_IslamicKsa;
                break;
            case CLIENT_ISLAMIC_ALGERIA:
                result = R.style.Theme_Islamic_Base_IslamicAlgeria;
                break;
            case CLIENT_ISLAMEYAT:
                result = R.style.Theme_Islamyat_Base;
                break;
        }
        return result;
    }
}
