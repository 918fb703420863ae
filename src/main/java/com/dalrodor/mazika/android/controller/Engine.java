/*
 * Sets up and holds app-wide static state: it resolves the storage folders into DataFolder, builds
 * the image cache parameters, copies operator codes and the auth token into Consts, and keeps the
 * loaded AppConfiguration. validateCachedData is the entry point. It loads the saved
 * configuration, and if the app version, MCC or MNC differs from the stored values it wipes the
 * collection, content and app-data folders, calls initialize and saves a new configuration. Both
 * language switches use the same wipe, initialize and save sequence, then apply the chosen locale
 * to the resources. DataFolder must already be filled before any wipe, because the delete calls
 * dereference those fields.
 */
package com.dalrodor.mazika.android.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dalrodor.mazika.android.controller.managers.CachingManager;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.AppConfiguration;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.view.UiEngine;
import com.s2c.android.bitmaploader.ImageCache;

import java.io.File;
import java.util.Locale;
import java.util.logging.Logger;

import net.cysalix.android.common.helper.Utilities;

public class Engine {
    /**
     * Shared java.util.logging sink, which LogManager also writes through.
     */
    public static final Logger LOGGER = Logger.getLogger("mazika_log");
    /**
     * Stays null until validateCachedData publishes it; getAppConfiguration and both
     * switchAppLanguage overloads read it directly.
     */
    private static AppConfiguration appConfig;
    /**
     * Created anew by each initialize call and handed out through getCacheParams.
     */
    private static ImageCache.ImageCacheParams cacheParams;
    /**
     * Starts empty; in this class only the setter below writes it.
     */
    public static String ROBOCON_CAT_ID_BROWSING = "";

    public static void setRoboconBrowsingCatId(String catId){
        ROBOCON_CAT_ID_BROWSING = catId;
    }

    /**
     * Deletes depth-first, because File.delete only removes empty directories, so children must go
     * before their parent; children are visited from last to first.
     */
    public static void deleteFileRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            for (int i = children.length - 1; i >= 0; i--)
                deleteFileRecursive(children[i]);
        }
        // The delete result is only logged and never returned, so a failed delete leaves the file
        // in place without telling the caller.
        boolean success = fileOrDirectory.delete();
        // length() is read after the delete, so for a file that was removed it reports 0.
        net.cysalix.android.common.helper.Logger.instance().v("DeleteFile", "File: " + fileOrDirectory.getAbsolutePath() + " ,isDeleted ? " + success + " " + fileOrDirectory.length(), false);
    }

    /**
     * this method used to
     * 1- fetch saved application configuration
     * 2- delete cached data if app version, MCC or MNC changed
     * 3- validate model object
     *
     * Empty cached data if 1- app version changed or 2- MCC changed or 3- MNC changed
     */
    public static void validateCachedData(Context appContext) {
        // Null on a first run with no saved configuration; that case is handled below.
        AppConfiguration appConfig = CachingManager.getInstance().loadAppConfiguration();
        TelephonyManager tel = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is MCC digits followed by MNC digits, for example "12345".
        String operator = tel.getNetworkOperator();

        String mnc = "", mcc = "";
        int appVersion = 0;

        try {// package name
            // If the package lookup fails, appVersion stays 0 and is then compared with the stored
            // version like any other value.
            appVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // More than 4 characters means 3 MCC digits plus at least 2 MNC digits: "12345" gives mcc
        // "123" and mnc "45"; a null or shorter string leaves both empty.
        if (operator != null && operator.length() > 4) {
            mcc = operator.substring(0, 3);
            mnc = operator.substring(3);
        }

        String language = Utilities.getLanguage();

        // Without a saved configuration a fresh one is used and the language is forced to "ar";
        // otherwise the stored language is kept.
        if (appConfig == null) {
            appConfig = new AppConfiguration();
            language = "ar";
        } else {
            language = appConfig.getLanguage();
        }

        boolean isDataExpired = false;

        // The checks are chained, so the first mismatch decides and the later checks are skipped.
        if (appConfig.getAppVersion() != appVersion) {
            isDataExpired = true;
        }

        // equalsIgnoreCase returns false for a null stored value, so a missing stored MCC or MNC
        // also expires the data.
        if (!isDataExpired && mcc.equalsIgnoreCase(appConfig.getLastKnownMCC()) == false) {
            isDataExpired = true;
        }

        if (!isDataExpired && mnc.equalsIgnoreCase(appConfig.getLastKnownMNC()) == false) {
            isDataExpired = true;
        }


        // Deletion comes before initialize so that initialeDataFolders recreates the folders
        // empty.
        if (isDataExpired) {
            // we have a new app version, mcc or mnc, so delete all cached data
            LOGGER.info("Delete application cached info");
            deleteFileRecursive(DataFolder.COLLECTION_CACH);
            deleteFileRecursive(DataFolder.CONTENT_CACH);
            deleteFileRecursive(DataFolder.APP_DATA);

            // Besides recreating the folders, this re-reads the operator codes into Consts and
            // rebuilds cacheParams.
            initialize(appContext);
            appConfig.setLanguage(language);
            appConfig.setAppVersion(appVersion);
            appConfig.setLastKnownMCC(mcc);
            appConfig.setLastKnownMNC(mnc);
            // Saved only on expiry; a configuration that still matches is not rewritten.
            CachingManager.getInstance().saveAppConfigration(appConfig);
        }

        Engine.appConfig = appConfig;

        if (Engine.appConfig == null) {
            Engine.appConfig = new AppConfiguration();
            Engine.appConfig.setLanguage(language);
            Engine.appConfig.setAppVersion(appVersion);
            Engine.appConfig.setLastKnownMCC(mcc);
            Engine.appConfig.setLastKnownMNC(mnc);
        }
    }

    /**
     * Returns the field as it is: when it is null the error is only logged and null is returned,
     * so validateCachedData must have run before any caller dereferences the result.
     */
    public static AppConfiguration getAppConfiguration() {
        if (appConfig == null) {
            LogManager.error("app configuration is null, expected crash");
        }

        return appConfig;
    }

    public static boolean isCurrentLanguageArabic(Context appContext) {
        // The comparison is exact and case-sensitive, so a stored "AR" does not count as Arabic.
        return getAppConfiguration().getLanguage().equals("ar");
    }

    @TargetApi(9)
    public static boolean isExternalStorageRemovable() {
        // Below API 9 the platform query is unavailable, so storage is assumed to be removable.
        if (com.s2c.android.bitmaploader.Utils.hasGingerbread()) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    @TargetApi(8)
    public static File getExternalCacheDir(Context context) {
        File cacheDir;

        // From API 8 the context supplies the external cache dir; when it returns null (no usable
        // external storage) the internal cache dir is used instead.
        if (com.s2c.android.bitmaploader.Utils.hasFroyo()) {
            cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
        } else {
            // Before Froyo we need to construct the external cache dir ourselves
            final String cacheDirPath = "/Android/data/" + context.getPackageName() + "/cache/";
            // Gives <external storage>/Android/data/<package>/cache/.
            cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDirPath);
        }
        return cacheDir;
    }

    /**
     * Uses external cache when media is mounted or storage is built in; only removable, unmounted
     * storage falls back to the internal cache path already assigned.
     */
    private static String getDiskCacheDir(Context context) {

        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        String cachePath = context.getCacheDir().getPath();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !isExternalStorageRemovable()) {
            cachePath = getExternalCacheDir(context).getPath();
        }
        return cachePath;
    }

    public static void initialeDataFolders(final Context appContext) {
        // Downloads go to the shared public Music directory, not to app-private storage.
        File musicFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

        // getDir returns a private directory under the app's data dir, named by this argument.
        DataFolder.USER_DATA = appContext.getDir("user_data", Context.MODE_PRIVATE);
        DataFolder.APP_DATA = appContext.getDir("app_data", Context.MODE_PRIVATE);
        DataFolder.DOWNLOADS_INFO = appContext.getDir("downloads_info", Context.MODE_PRIVATE);

        DataFolder.DOWNLOADS = musicFolder;
        // All four cache folders sit under the single root chosen by getDiskCacheDir.
        DataFolder.IMAGE_CACHE = new File(getDiskCacheDir(appContext) + File.separator + "mazika_images");
        DataFolder.COLLECTION_CACH = new File(getDiskCacheDir(appContext) + File.separator + "mazika_collection");
        DataFolder.CONTENT_CACH = new File(getDiskCacheDir(appContext) + File.separator + "mazika_content");

        DataFolder.IMAGE_FETCHER_HTTP_CACHE = new File(getDiskCacheDir(appContext) + File.separator + "mazika_image_fetcher_http");

        File[] folders = new File[]{DataFolder.COLLECTION_CACH, DataFolder.CONTENT_CACH, DataFolder.APP_DATA, DataFolder.USER_DATA,
                DataFolder.IMAGE_CACHE, DataFolder.DOWNLOADS,
                DataFolder.IMAGE_FETCHER_HTTP_CACHE, DataFolder.DOWNLOADS_INFO};

        // Creates each missing folder; a failed mkdirs only logs a warning, so later file access
        // in that folder can still fail.
        for (File folder : folders) {
            if (folder.exists() == false) {
                boolean success = folder.mkdirs();
                if (success == false) {
                    LogManager.warning("failed to create folder[" + folder.getAbsolutePath() + "]");
                }
            }
        }

        // Keeps an already existing params object pointed at the current image folder; on the very
        // first initialize it is still null here.
        if (cacheParams != null) {
            cacheParams.setDiskCacheDir(DataFolder.IMAGE_CACHE);
        }
    }

    /**
     * Folders are resolved first because the new cacheParams needs DataFolder.IMAGE_CACHE.
     */
    public static void initialize(final Context appContext) {
        initialeDataFolders(appContext);

        cacheParams = new ImageCache.ImageCacheParams();
        cacheParams.setMemCacheSizePercent(0.10f); // Set memory cache to 10% of mem class
        cacheParams.setDiskCacheDir(Engine.DataFolder.IMAGE_CACHE);
        String mnc = "", mcc = "";

        TelephonyManager tel = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM operator is preferred and the network operator is used only when it is empty,
        // whereas validateCachedData reads only the network operator.
        String operator = tel.getSimOperator();

        if (Utilities.isNullString(operator)) {
            operator = tel.getNetworkOperator();
        }

        // Consts is updated only for a full code, so a short or null operator leaves earlier
        // values in place.
        if (operator != null && operator.length() > 4) {
            mcc = operator.substring(0, 3);
            mnc = operator.substring(3);

            Consts.setMNCAndMCC(mnc, mcc);
        }

        // The token is copied only for an authenticated user; otherwise Consts keeps whatever it
        // held.
        if (UserManager.getInstance().isUserAuthenticated()) {
            Consts.setAuthenticationToken(UserManager.getInstance().getUserAccount().getAuthToken());
        }
    }

    /**
     * Toggles between the two languages: "ar" becomes "en", "en" becomes "ar", and any other
     * stored value such as "it" falls to the default "en".
     */
    public static void switchAppLanguage(ContextWrapper appContext) {
        String currentLanguage = appConfig.getLanguage();
        String theDesiredLanguage = "en";

        if (currentLanguage.equals("ar")) {
            theDesiredLanguage = "en";
        } else if (currentLanguage.equals("en")) {
            theDesiredLanguage = "ar";
        }

        appConfig.setLanguage(theDesiredLanguage);
        // The global light font is replaced to match the chosen language before any new views use
        // it.
        if (theDesiredLanguage.equalsIgnoreCase("fr")) {
            UiEngine.Fonts.HELVETICA_NEUE_LIGHT = Typeface.createFromAsset(appContext.getAssets(), "fonts/LiberationSans-Regular.ttf");
        } else {
            UiEngine.Fonts.HELVETICA_NEUE_LIGHT = Typeface.createFromAsset(appContext.getAssets(), "fonts/helveticaneue-light.ttf");
        }

        // Same wipe, recreate and save order as an expiry in validateCachedData, so cached data is
        // reloaded after the change.
        deleteFileRecursive(DataFolder.COLLECTION_CACH);
        deleteFileRecursive(DataFolder.CONTENT_CACH);
        deleteFileRecursive(DataFolder.APP_DATA);
        initialize(appContext);

        CachingManager.getInstance().saveAppConfigration(appConfig);

        // The locale is applied last, after the configuration has been saved.
        setApplicationLanguage(appContext, theDesiredLanguage);
    }

    public static void setApplicationLanguage(ContextWrapper context, String lLanguage) {
        // A null language keeps the language of the current resources locale.
        String languageToLoad = lLanguage != null ? lLanguage : context.getResources().getConfiguration().locale.getLanguage();

        Resources resources = context.getBaseContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();

        configuration.locale = new Locale(languageToLoad);
        // Changes the base context's shared Resources in place, so text loaded later resolves in
        // the new locale.
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Accepts "ar", "en", "it" or "fr" in any case and stores it exactly as passed ("FR" stays
     * "FR"); any other value becomes "en"; unlike the toggle, it leaves the font alone.
     */
    public static void switchAppLanguage(ContextWrapper appContext, String lang) {
        String theDesiredLanguage = "en";

        // lang must be non-null here, because equalsIgnoreCase is called on it.
        if (lang.equalsIgnoreCase("ar") || lang.equalsIgnoreCase("en") || lang.equalsIgnoreCase("it") || lang.equalsIgnoreCase("fr")) {
            theDesiredLanguage = lang;
        }
        appConfig.setLanguage(theDesiredLanguage);

        deleteFileRecursive(DataFolder.COLLECTION_CACH);
        deleteFileRecursive(DataFolder.CONTENT_CACH);
        deleteFileRecursive(DataFolder.APP_DATA);
        initialize(appContext);

        CachingManager.getInstance().saveAppConfigration(appConfig);
        setApplicationLanguage(appContext, theDesiredLanguage);
    }

    public static ImageCache.ImageCacheParams getCacheParams() {
        return cacheParams;
    }

    /**
     * Every field is null until initialeDataFolders runs.
     */
    public static class DataFolder {
        public static File USER_DATA;
        public static File DOWNLOADS_INFO;
        public static File DOWNLOADS;
        public static File COLLECTION_CACH;
        public static File CONTENT_CACH;
        public static File APP_DATA;
        public static File IMAGE_CACHE;
        public static File IMAGE_FETCHER_HTTP_CACHE;
    }

    public static class FileName {
        public static final String PLAYLIST_FAVORITE = "user_profile.dat";
        public static final String USER_PROFILE = "user_profile.dat";

        public static final String APP_CONFIGURATION = "app_config.dat";
        public static final String HELP_INFO = "help_info.dat";
        public static final String TERMS_AND_CONDITIONS = "terms_conditions.dat";

        public static final String SYSTEM_CONFIGURATION = "system_config.dat";
        public static final String USER_DOWNLOADS = "user_downloads.dat";
        public static final String RECENT_SOCIAL_ACTIVITIES = "recent_social_activities.dat";

        public static final String NOTIFICATIONS_LIST = "notifications_list.dat";
        public static final String NOTIFICATIONS_NUMBER_UNREAD = "notifications_unread_number.dat";

        public static final String USER_VODAFONE_BUNDLE = "user_vodafone_bundle.dat";
        public static final String BROWSING_CAT_ID = "browsing_cat_id.dat";

        public static final String DOWNLOAD_LIST = "download_list";
    }

    // expiry periods in hours
    public static class ExpiryInfo {
        public static final int HOME_CATEGORIES =    24; // 1 DAY

        public static final int CATEGORY_ITEMS = 24; // 1 DAY

        public static final int CONTENT_DETAILS = 168; // 7 DAYS
        public static final int ALBUM = 24; // 1 DAY

        public static final int ARTIST_ALBUMS = 24; // 1 DAY
        public static final int ARTIST_TOP =    24; // 1 DAY
        public static final int ARTIST_LIST = 24; // 1 DAY

        public static final int RADIO_CHANNEL = 24; // 1 DAY
        public static final int RADIO_CHANNELS = 24; // 1 DAY
    }
}
