/*
 * Gathers the string literals the backend code shares: hyphenated header-style names, camelCase
 * JSON keys, upper-case code values, status strings, date patterns and query-string fragments.
 * Every member is a public static final String. The two nested classes split the JSON keys into a
 * general set and a set for content, artist, album and category data. There are no methods and no
 * mutable state, so nothing depends on call order. The only coupling is that each value must
 * equal, character for character, the name the other side of the exchange uses.
 */
package com.dalrodor.mazika.android.controller.backend;

/**
 * Each field is a compile-time constant, so the compiler copies its value into every class that
 * reads it; after changing a value, all classes that use it must be recompiled or they keep the
 * old text.
 */
public class ServerKeys {

    /**
     * The hyphenated names in this block follow HTTP header style. HTTP treats header names as
     * case-insensitive, but the same strings used as keys of a Java map are matched
     * case-sensitively.
     */
    public static final String USER_AGENT = "User-Agent";
	public static final String USER_LANGUAGE = "User-Lang";
    /**
     * Holds the same text as HTTP_HEADER_KEY_SERVER_NAME, so either constant finds the same
     * header; editing only one of them would make the two split apart.
     */
    public static final String SERVER_NAME = "Server-Name";
    public static final String API_VERSION = "Api-Version";
	public static final String USER_AUTHENTICATION_TOKEN = "Auth-Token";
    public static final String APPLICATION_VERSION = "App-Version";
	public static final String DEVICE_UNIQUE_ID = "Device-UniqueId";
	/**
	 * Unlike the hyphenated values around it, this one is camelCase, in the style of the JSON keys
	 * further down.
	 */
	public static final String USER_AUTHENTICATION_ACCESS_TOKEN = "accessToken";
    public static final String MNC = "operator-mnc";
    public static final String MCC = "operator-mcc";
    public static final String MTSERVTYPE = "mtservtype";
	public static final String SERVICE_ID = "service-ID";
	
	/**
	 * From here the values are camelCase keys, and org.json lookups are case-sensitive; for
	 * example, 'langProperties' would not match a field sent as 'LangProperties'.
	 */
	public static final String IS_ANONYMOUS_STREAMING_ENABLED = "isAnonymousStreamingEnabled";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final String LANG = "lang";
	public static final String LANG_PROPERTIES = "langProperties";
	public static final String IS_GOOGLE_ADS_ENABLED = "isGoogleAdsEnabled";
	public static final String SHORT_CODES = "shortCodes";
	public static final String ROBOCON_URL = "roboconURL";
	
	/**
	 * A MIME type rather than a key: the value for a content-type setting, not a field name.
	 */
	public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
	public static final String HTTP_HEADER_KEY_ERROR_CODE = "Error-Code";
	public static final String HTTP_HEADER_KEY_ERROR_MSG = "Error-Msg";
	public static final String HTTP_HEADER_KEY_ERROR_USER_MSG = "Error-User-Msg";
	/**
	 * The status arrives as text and is defined by the two values just below; anything other than
	 * '0' or '1', including a missing header, equals neither constant.
	 */
	public static final String HTTP_HEADER_KEY_REQUEST_STATUS = "Req-Status";
	public static final String HTTP_HEADER_KEY_SERVER_NAME = "Server-Name";
	/**
	 * Stored as strings, so a status must be compared with equals on the text; calling equals with
	 * the number 0 or 1 never matches a String.
	 */
	public static final String REQUEST_STATUS_FAILED = "0";
	public static final String REQUEST_STATUS_SUCCESS = "1";

    public static final String TRANSACTION_ID = "transactionId";
    public static final String PUSH_NOTIFICATION_REGISTRATION_ID_KEY = "pushNotificationRegistartionID";
    public static final String ACTIVATION_BODY = "activationBody";
    public static final String DEACTIVATED = "deactivated";
    public static final String DEACTIVATION_BODY = "deactivationBody";
    public static final String AUTORENEW = "autorenew";
    public static final String BUNDLE_RENEWAL = "bundleRenewal";
    /**
     * 'productID' ends in capital ID, while JSON_ATT.PRODUCT_ID is 'productId'; with
     * case-sensitive key matching the two name different fields and cannot stand in for each
     * other.
     */
    public static final String PRODUCT_ID = "productID";
    public static final String BUNDLE_ID = "bundleID";
    public static final String CLIENT_PRODUCT_ID = "clientProductID";
    public static final String CURRENCY = "currency";
    public static final String NUM_STREAM = "numStream";
    public static final String STREAM_TIME = "streamTime";
    public static final String NUM_DOWNLOAD = "numDownload";
    public static final String NUM_DOWNLOAD_PER_TRACK = "numDownloadPerTrack";
    public static final String SMS_PORTAL_PHONE_NUMBER = "smsPortalPhoneNumber";
    public static final String IS_DOWNLOAD_ENABLED = "isDownloadsEnabled";
    public static final String IS_ACTIVE_BUNDLE = "isActiveBundle";
    public static final String IS_PREMIUM_SERVICE_ENABLED = "isPremiumServiceEnabled";
    public static final String PRODUCT_TYPE = "productType";
    public static final String BUNDLE_TYPE = "bundleType";
    public static final String BUNDLE_VALIDITY = "bundleValidity";
    public static final String BUNDLE_DOWNLOAD_PRICE = "bundleDownloadPrice";
    public static final String PRODUCT_CATALOG_NAME = "productCatalogName";
    public static final String BUNDLE_PRODUCT_INFO_ENUM = "bundleProductInfoEnum";
    public static final String BUNDLE_STREAM_ENUM = "bundleStreamEnum";
    public static final String BUNDLE_PRICE = "bundlePrice";
    public static final String BUNDLE_PRICE_WEB_DISCOUNT = "bundlePriceWebDiscount";
    public static final String IS_ALLOW_PAY_PER_DOWNLOAD = "isAllowPayPerDownload";
    public static final String DESCRIPTION = "description";
    /**
     * Hyphenated like the header names at the top, unlike the camelCase keys around it.
     */
    public static final String TIME_ZONE = "Timezone-Format";
    /**
     * A date pattern, not a key: upper-case MM is the month, and it formats to exactly ten
     * characters, a four-digit year followed by a two-digit month and a two-digit day, separated
     * by hyphens.
     */
    public static final String DATA_TYPE_FORMAT_DATE_ONLY = "yyyy-MM-dd";
    /**
     * Adds a literal T, quoted so it is not read as a pattern letter, and a 24-hour HH:mm:ss time,
     * nineteen characters in all. Lower-case mm here is minutes. With no zone letter in the
     * pattern, the instant written depends on the formatter's own time zone.
     */
    public static final String DATA_TYPE_FORMAT_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String SMS_CODE = "smsCode";
    public static final String SMS_BODY = "smsBody";
    public static final String PAYMENTS = "payments";

    /**
     * Enum-style values compared as exact text; unlike the keys they are all upper case with
     * underscores.
     */
    public static final String BUNDLE_TYPE_DAILY = "VODAFONE_YOUTH_DAILY";
    public static final String BUNDLE_TYPE_MONTHLY = "VODAFONE_YOUTH_MONTHLY";


    /**
     * Snake_case, unlike the camelCase keys above it.
     */
    public static final String VERIFIED_PASSWORD = "verified_password";


    /**
     * Upper-case payment values in which each constant's text equals its own name. They are
     * matched as whole strings, so SMS_PORTAL does not match SMS_ARPU_PORTAL or SMS_DIRECT_PORTAL
     * even though it shares their words.
     */
    public static final String ANDROID_IN_APP_PURCHASE="ANDROID_IN_APP_PURCHASE";

    public static final String SMS_ARPU_PORTAL="SMS_ARPU_PORTAL";

    public static final String T_PAY_DIRECT_PAYMENT_PORTAL="T_PAY_DIRECT_PAYMENT_PORTAL";
    public static final String T_PAY_MOBILE_PAYMENT_PORTAL="T_PAY_MOBILE_PAYMENT_PORTAL";


    public static final String SMS_DIRECT_PORTAL="SMS_DIRECT_PORTAL";

    public static final String PLAY_ITEM_ID = "playItemId";
    /**
     * Ends with '=', so the value goes straight after it: PUSH_TOKEN_KEY + token gives
     * 'pushToken=' followed by the token. The '&' between pairs and any URL-encoding of the token
     * are not part of these constants.
     */
    public static final String PUSH_TOKEN_KEY="pushToken=";
    public static final String PUSH_TYPE_KEY="pushType=";
    /**
     * Paired with PUSH_TYPE_KEY, concatenation gives 'pushType=GCM'.
     */
    public static final String PUSH_TYPE_VALUE="GCM";


    /**
     * Unlike PLAY_ITEM_ID, this starts with '?' and ends with '=', so url + PLAY_SONG_ITEM_ID + id
     * yields url?playItemId=id. It only fits a URL that has no query string yet; otherwise the
     * result holds two '?'.
     */
    public static final String PLAY_SONG_ITEM_ID = "?playItemId=";


    public static final String SMS_PORTAL="SMS_PORTAL";

    /**
     * As a prefix, 'http' also matches 'https' URLs, so one check covers both schemes; it does not
     * include ':' or '//'.
     */
    public static final String URL_HTTP_PREFIX="http";
    /**
     * Unlike the web prefix, this one includes '://', so a prefix test against it needs the full
     * scheme separator.
     */
    public static final String URL_LOCAL_PREFIX="mazika://";

    /**
     * Keys for the general JSON bodies. ID, NAME, KEY and LANG repeat the outer values exactly, so
     * either class's constant finds the same field.
     */
    public static class JSON_ATT {
        public static final String REPEAT_EVERY = "repeatEvery";
        public static final String LIMIT = "limit";
        public static final String PHOTO_CHECK_SUM = "photoChecksum";
        public static final String MESSAGE = "message";
        public static final String USER_FAVORITE = "userFavorite";
        public static final String URL = "url";
        public static final String MOBILE_NUMBER = "mobileNo";
        public static final String TYPE = "type";
        public static final String NETWORK_CODE = "networkCode";
        public static final String SERVICE_CODE = "serviceCode";
        public static final String SUBSCRIPTION_DATE = "subscriptionDate";
        public static final String SERVICE = "service";
        public static final String TARGET = "target";
        public static final String TARGET_ID = "targetId";
        public static final String THEME = "theme";
        public static final String PRODUCT_ID = "productId";
        public static final String CLIENT_TYPE = "clientType";
        public static final String ID = "id";
        public static final String DELETED_ITEMS = "deletedItems";
        public static final String INSERTED_ITEMS = "insertedItems";
        public static final String MODIFIED_ITEMS = "modifiedItems";
        public static final String SYNC_DATE = "syncDate";
        public static final String SCREEN = "screen";
        public static final String PAGINATION = "pagination";
        public static final String NAME = "name";
        public static final String PASSWORD = "password";
        public static final String OLD_PASSWORD = "oldPassword";
        public static final String NEW_PASSWORD = "newPassword";
        public static final String EMAIL = "email";
        public static final String SUBSCRIPTION_REQUIRED = "subscriptionRequired";
        public static final String LAST_SYNC_DATE = "lastSyncDate";
        public static final String SWID = "swid";
        public static final String ACTIVE = "active";
        public static final String MAZ_REPEAT_COUNT = "mazRepeatCount";
        public static final String CONTENT = "content";
        public static final String ORDER_ID = "orderId";
        public static final String BIRTHDATE = "birthDate";
        public static final String PACKAGE_NAME = "packageName";
        public static final String START_DATE = "startDate";
        public static final String END_DATE = "endDate";
        public static final String SOCIAL_FEED = "socialFeed";
        public static final String KEY ="key";
        public static final String LANG ="lang";
        public static final String AUTHENTICATION_TOKEN = "authToken";
        public static final String HAS_PASSWORD = "hasPassword";
        public static final String VERIFIED = "verified";
        public static final String CLIENTS_DETAILS = "clientsDetails";
        /**
         * Snake_case, so it differs in style from the camelCase PHOTO and PHOTO_CHECK_SUM keys.
         */
        public static final String PROFILE_PICTURE = "profile_picture";
        public static final String PHOTO = "photo";
        public static final String NEED_ACCEPT_TC = "needToAcceptTermsConditions";
        public static final String PUBLIC_PLAYLIST_NUM="publicPlaylistNum";
        public static final String TOTAL = "total";
        public static final String WINDOW_ID = "windowId";
        public static final String VERSION = "version";
        public static final String SMS_SUBSCRIBTION = "smsSubscribtion";
        public static final String DETECTED_MSISDN = "detectedMSISDN";
        public static final String CHECK_POINT_ID = "checkPointId";
        public static final String EVENT_TIME = "eventTime";
        public static final String ENTRY_ID = "entryId";
        public static final String ENTRY_ORDER = "entryOrder";
        public static final String IS_FB_CONNECTED = "isFacebookConnected";
        public static final String IS_AD_ROTATING = "isAdRotating";
        public static final String IS_REPEAT = "isRepeat";
        public static final String BUNDLE = "bundle";
        public static final String USER = "user";

        public static final String ADS_TYPE = "adsType";
        public static final String AD_UNIT_NAME = "adUnitName";
        public static final String BANNER_URL = "bannerURL";
        public static final String BANNER_IMAGE = "bannerImage";
        public static final String BANNER_IMAGE_AR = "bannerImageAr";
        public static final String BANNER = "banner";
        /**
         * These three are values rather than key names, upper case and compared as whole strings.
         */
        public static final String BANNER_ADS = "BANNER";
        public static final String INTERNAL_ADS = "INTERNAL_ADS";
        public static final String GOOGLE_ADS = "GOOGLE_ADS";
        public static final String NUMBER_OF_ADS = "numberOfAds";
        public static final String DELAY_TIME = "delayTime";
        public static final String GOOGLE_ADS_OBJ = "googleAds";

        // json for InApp billing
        public static final String PURCHASE_STATE = "purchaseState";
        public static final String PURCHASE_TIME = "purchaseTime";
        /**
         * The constant is named PURCHASE_TOKEN, but the key text is just 'token'.
         */
        public static final String PURCHASE_TOKEN = "token";
        public static final String SIGNATURE = "signature";
        public static final String RECEIPT = "receipt";

        public static final String AFTER_X_ELEMENTS = "afterXElements";
        public static final String IS_LOOPING = "isLooping";
        public static final String MAX_REPEAT_COUNT = "maxRepeatCount";
        public static final String BOUNDARY_POINT_ID = "boundaryPointId";
        public static final String DIRECTION = "direction";
        public static final String PACKAGE_DTO = "packageDTO";
        /**
         * Named PLAYLIST_STATE, but the key text is the generic 'state'.
         */
        public static final String PLAYLIST_STATE = "state";
        public static final String PLAYLISTS_ENTRIES = "playlistEntries";
        public static final String ITEMS = "items";


    }

    /**
     * Keys for the content data set, where many constants share one text: 'name' is the value of
     * five of them and 'id' of four. Reading ARTIST_NAME or ALBUM_NAME from an object therefore
     * looks up the same field, and which entity is meant comes only from the object being read,
     * not from the key.
     */
    public static class ROBOCON_JSON_ATT {
        public static final String LIMIT = "limit";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String PAGE_ID = "pageId";

        public static final String TYPE = "type";
        /**
         * Starts with a capital D, unlike every other key in this class; matching is
         * case-sensitive, so a field sent as 'duration' would not be found.
         */
        public static final String DURATION = "Duration";
        public static final String KEYWORD = "keyword";
        public static final String ITEM = "item";

        public static final String LANG = "lang";
        public static final String ARTISTS = "artists";
        public static final String ALBUMS = "albums";

        public static final String CONTENTS = "contents";
        public static final String CONTENT_GENRE = "genre";
        /**
         * PREVIEW_LIST and CONTENT_PREVIEWS both hold 'previews', so they address the same field.
         */
        public static final String PREVIEW_LIST = "previews";
        public static final String CONTENT_ARTIST = "artist";
        public static final String CONTENT_METADATA = "metadata";
        public static final String CONTENT_CODE = "code";
        public static final String CONTENT_NAME = "name";
        public static final String CONTENT_RATING = "rating";
        public static final String CONTENT_PREVIEWS = "previews";
        public static final String CONTENT_PREVIEW_URL = "previewUrl";
        public static final String ALBUM_CONTENTS = "contents";
        public static final String CONTENT_ALBUM = "album";

        public static final String ARTIST_ID = "id";
        public static final String ARTIST_NAME = "name";
        public static final String ARTIST_IMAGE = "image";
        public static final String ARTIST_BIO = "biography";
        public static final String ARTIST_CONTENTS = "contents";
        public static final String ARTIST_ALBUMS_COUNT = "albumsCount";
        public static final String ARTIST_RATING = "rating";
        public static final String ARTIST_CONTENT_COUNT = "contentCount";

        public static final String TOTAL_LIST_SIZE = "totalListSize";
        /**
         * Named RELEASE_YEAR, but the key is 'releaseDate'; the constant only names the field and
         * says nothing about the shape of its value.
         */
        public static final String RELEASE_YEAR = "releaseDate";
        public static final String FORMAT_DETAILS = "formatDetails";
        public static final String CONTENT_VALUE = "value";


        public static final String ALBUM_NAME = "name";
        public static final String ALBUM_IMAGE = "albumImage";
        public static final String ALBUM_ID = "id";
        public static final String ALBUM_CONTENT_COUNT = "contentCount";
        public static final String ALBUM_ARTISTS = "artists";
        public static final String ALBUM_RATING = "rating";
        public static final String CONTENT_RBTS = "rbts";
        /**
         * 'shortcode' is all lower case, while the outer SHORT_CODES key is 'shortCodes'.
         */
        public static final String CONTENT_RBTS_CODE = "shortcode";
        public static final String CONTENT_RBTS_PRICE = "price";
        public static final String ITEMS_COUNT = "itemsCount";


        public static final String DISTINCT_TYPES = "distinctTypes";
        public static final String DISTINCT_TYPE_NAME = "name";
        public static final String DISTINCT_TYPE_TYPE = "type";
        public static final String DISTINCT_TYPE_ID = "id";
        public static final String DISTINCT_TYPE_SAMPLE_URL = "sampleUrl";
        public static final String DISTINCT_TYPE_DOWNLOAD_URL_ODP = "downloadUrlODP";
        public static final String DISTINCT_TYPE_PRICE = "price";
        public static final String DISTINCT_TYPE_ARABIC_NAME = "arabicName";

        public static final String CATEGORY_LISTING_TYPE= "categoryListingType";
        public static final String CATEGORY_IMAGE="categoryImage";
        public static final String CATEGORY_ORDER="categoryOrder";
        /**
         * 'categoryId' here and 'catid' below are different keys; the two category groups are not
         * aliases of each other.
         */
        public static final String CATEGORY_ID="categoryId";
        public static final String CATEGORY_NAME="categoryName";

        //categories values
        public static final String CAT_ID="catid";
        /**
         * 'parentID' ends in capital ID while CATEGORY_ID uses 'Id'; each key must be written
         * exactly as listed.
         */
        public static final String CAT_PARENT_ID="parentID";
        public static final String CAT_PRICE="price";
        public static final String CAT_CAT_TYPE_ID="catTypeId";
        public static final String CAT_CHANNEL="channel";
        public static final String CAT_HEAD_CONTENT_ID="headContentId";
        public static final String CAT_IS_CAT="isCat";
        public static final String CAT_MIMES="mimes";
        public static final String CAT_PRICE_PLAN="pricePlan";
    }
}
