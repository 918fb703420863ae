/*
 * Converts between the backend's JSON and the app's model objects in both directions. The parse
 * methods turn server responses into content, album, artist, category, user, premium-bundle,
 * social-feed, playlist and ad objects, and the form and body methods build request JSON. The
 * parsers nest: collection parsers walk an "item" array and hand each element to a per-object
 * parser, and the content parser in turn calls the artist, album and distinct-type parsers.
 * Optional fields are read with opt getters and fall back to defaults, while required fields use
 * get getters that throw JSONException when the key is missing. All members are static, so the
 * only shared state is the two date formatters held in static fields.
 */
package com.dalrodor.mazika.android.controller.backend.robocon;

import com.android.vending.billing.util.Purchase;
import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.controller.apps.AppClient;
import com.dalrodor.mazika.android.controller.backend.socialOperations.FindRecentPlayItemOperation;
import com.dalrodor.mazika.android.controller.backend.socialOperations.PlaySongRadioOperation;
import com.dalrodor.mazika.android.model.Banner;
import com.dalrodor.mazika.android.model.Bundle;
import com.dalrodor.mazika.android.model.Configuration;
import com.dalrodor.mazika.android.model.Friend;
import com.dalrodor.mazika.android.model.GoogleAds;
import com.dalrodor.mazika.android.model.MazAdApplicableScreensEnum;
import com.dalrodor.mazika.android.model.MazAdClientDTO;
import com.dalrodor.mazika.android.model.MazAdConstraintTargetTypeEnum;
import com.dalrodor.mazika.android.model.MazAdDTO;
import com.dalrodor.mazika.android.model.MazAdsBaseWindowDTO;
import com.dalrodor.mazika.android.model.MazAdsExtendedWindowDTO;
import com.dalrodor.mazika.android.model.MazikaService;
import com.dalrodor.mazika.android.model.Pagination;
import com.dalrodor.mazika.android.model.PaginationResult;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.model.PlaylistEntry;
import com.dalrodor.mazika.android.model.SocialInfo;
import com.dalrodor.mazika.android.model.User;
import com.dalrodor.mazika.android.model.log.LogMessage;
import com.dalrodor.mazika.android.model.premium.BundlePayment;
import com.dalrodor.mazika.android.model.premium.BundleRenewalEnum;
import com.dalrodor.mazika.android.model.premium.BundleStreamEnum;
import com.dalrodor.mazika.android.model.premium.LangProperty;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;
import com.dalrodor.mazika.android.model.robbocon.AlbumCollection;
import com.dalrodor.mazika.android.model.robbocon.AlbumInfo;
import com.dalrodor.mazika.android.model.robbocon.ArtistCollection;
import com.dalrodor.mazika.android.model.robbocon.ArtistInfo;
import com.dalrodor.mazika.android.model.robbocon.CategoryCollection;
import com.dalrodor.mazika.android.model.robbocon.CategoryInfo;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.model.robbocon.DistinctType;
import com.dalrodor.mazika.android.model.robbocon.SearchInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.cysalix.android.common.helper.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without creating an instance, and any caller can
 * reach the shared formatters below.
 */
public class JSONConverter {



    /**
     * Date-only formatter that formUserUpdateProfileJson uses to write birthDate; parseNewUser
     * declares a local formatter with the same name and pattern, so this field is not used there.
     * Locale.US keeps the formatting independent of the device locale.
     */
    static SimpleDateFormat SDF_DATE_ONLY = new SimpleDateFormat("yyyy-MM-dd",
            Locale.US);
    /**
     * Parses the package start and end timestamps in parsePremiumPackage. The quoted 'T' matches
     * the literal separator the server sends between date and time, so no text replacement is
     * needed here.
     */
    static SimpleDateFormat SDF_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
            Locale.US);


    /**
     * Appends to the list inside the caller's collection, so any items already in it are kept. If
     * "item" is missing or not an array, the collection comes back unchanged. parseSearchResponse
     * calls this with a fresh collection.
     */
    public static ContentCollection parseContentCollection(JSONObject contentCollectionJSON, ContentCollection collection) throws JSONException {

        JSONArray contentsJSON = contentCollectionJSON.optJSONArray("item");

        if (contentsJSON != null) {

            for (int i = 0; i < contentsJSON.length(); i++) {

                JSONObject contentJSON = contentsJSON.getJSONObject(i);
                // Every item is tagged with the browsing category id, whatever the response it
                // came from.
                Content content = parseContentJSON(contentJSON, Engine.ROBOCON_CAT_ID_BROWSING);

                collection.getItemList().add(content);

            }
        }

        return collection;
    }


    /**
     * Accepts two response shapes: a wrapper with an "item" array, or a single content object. The
     * result is an empty list when neither is present.
     */
    public static List<Content> parseContentList(JSONObject contentCollectionJSON) throws JSONException {

        List<Content> contents = new ArrayList<>();
        JSONArray contentsJSON = contentCollectionJSON.optJSONArray("item");

        if (contentsJSON != null) {

            for (int i = 0; i < contentsJSON.length(); i++) {
                JSONObject contentJSON = contentsJSON.getJSONObject(i);
                Content content = parseContentJSON(contentJSON, Engine.ROBOCON_CAT_ID_BROWSING);
                contents.add(content);
            }

        } else if (contentCollectionJSON.has("code")) {
            Content content = parseContentJSON(contentCollectionJSON, Engine.ROBOCON_CAT_ID_BROWSING);
            contents.add(content);
        }

        return contents;
    }



    /**
     * Most flags default to false and id defaults to 0 when missing, so a partial configuration
     * still builds.
     */
    public static Configuration parseConfigurationResponse(JSONObject jsonObject) throws JSONException {
        Configuration configuration = new Configuration();

        configuration.setId(jsonObject.optLong("id"));
        configuration.setDownloadsEnabled(jsonObject.optBoolean("isDownloadsEnabled", false));
        configuration.setPremiumServiceEnabled(jsonObject.optBoolean("isPremiumServiceEnabled", false));

        if (jsonObject.optJSONObject("banner") != null) {
            configuration.setBanner(parseBanner(jsonObject.optJSONObject("banner")));
        }

        // When the key is missing, optString yields an empty string rather than null, and
        // parseAdsType maps that to a null ads type.
        if (jsonObject.optString("adsType") != null) {
            configuration.setAdsType(parseAdsType(jsonObject.optString("adsType")));
        }

        if (jsonObject.optJSONObject("googleAds") != null) {
            configuration.setGoogleAds(parseGoogleAds(jsonObject.optJSONObject("googleAds")));
        }

        // The app client is set only when "theme" is present. Any value other than the two
        // recognised ones, including an empty one, selects the default Mazika client.
        if (jsonObject.has("theme")) {
            String theme = jsonObject.optString("theme");
            if (theme.equals("OOREDOO"))
                configuration.setAppClient(AppClient.CLIENT_OOREDOO);
            else if (theme.equals("ITALY_WIND"))
                configuration.setAppClient(AppClient.CLIENT_WIND);
            else
                configuration.setAppClient(AppClient.CLIENT_MAZIKA);
        }

        // A missing "service" object gives a null service, because parseMazikaService returns null
        // for null input.
        configuration.setService(parseMazikaService(jsonObject.optJSONObject("service")));

        return configuration;

    }

    public static GoogleAds parseGoogleAds(JSONObject googleAdsobJSONObj) {
        GoogleAds googleAds = new GoogleAds();
        googleAds.setAdUnitName(googleAdsobJSONObj.optString("adUnitName"));
        googleAds.setNetworkCode(googleAdsobJSONObj.optString("networkCode"));
        return googleAds;
    }

    /**
     * The match is exact and case-sensitive. Any other text, including an empty string, returns
     * null, and a null argument would throw NullPointerException.
     */
    public static Configuration.AdsType parseAdsType(String adsTypeJSONObj) {
        return (adsTypeJSONObj.equals("BANNER")) ? Configuration.AdsType.BANNER :
                adsTypeJSONObj.equals("GOOGLE_ADS") ? Configuration.AdsType.GOOGLE_ADS :
                        adsTypeJSONObj.equals("INTERNAL_ADS") ? Configuration.AdsType.INTERNAL_ADS : null;
    }

    /**
     * Returns a Banner object even for null input, just with no fields set, so callers never
     * receive null from here.
     */
    public static Banner parseBanner(JSONObject bannerJsonObj) {
        Banner banner = new Banner();
        if (bannerJsonObj != null) {
            banner.setBannerImage(bannerJsonObj.optString("bannerImage"));
            banner.setBannerImageAR(bannerJsonObj.optString("bannerImageAr"));
            banner.setBannerUrl(bannerJsonObj.optString("bannerURL"));
        }
        return banner;
    }

    /**
     * Returns null when there is no service JSON. Missing string fields default to empty strings
     * and flags default to false. The language properties may be null when the array is missing or
     * empty.
     */
    public static MazikaService parseMazikaService(JSONObject serviceJson) throws JSONException {
        MazikaService service = null;
        if (serviceJson != null) {
            String id = serviceJson.optString("id", "");
            String name = serviceJson.optString("name", "");
            boolean isActive = serviceJson.optBoolean("active", false);
            boolean subscriptionRequired = serviceJson.optBoolean("subscriptionRequired", false);
            String servcieCode = serviceJson.optString("serviceCode", "");
            ArrayList<LangProperty> langProperties = getBundleLangProperies(serviceJson.optJSONArray("langProperties"));
            service = new MazikaService(id, name, isActive, servcieCode, subscriptionRequired, langProperties);
        }
        return service;
    }

    /**
     * Each of the "artists", "albums" and "contents" objects must be present, and each must carry
     * "totalListSize". That count is read with getString, which converts a numeric value to its
     * text.
     */
    public static SearchInfo parseSearchResponse(JSONObject searchJSON) throws JSONException {

        SearchInfo searchInfo = new SearchInfo();
        JSONObject artistsJsonObject = searchJSON.optJSONObject("artists");
        JSONObject contentsJsonObject = searchJSON.optJSONObject("contents");
        JSONObject albumsJsonObject = searchJSON.optJSONObject("albums");

        searchInfo.artistsCollection = parseArtistCollection(artistsJsonObject, new ArtistCollection());
        searchInfo.albumsCollection = parseAlbumCollection(albumsJsonObject, new AlbumCollection());
        searchInfo.contenetsCollection = parseContentCollection(contentsJsonObject, new ContentCollection());

        searchInfo.setTotalAlbumsNumber(albumsJsonObject.getString("totalListSize"));
        searchInfo.setTotalArtistsNumber(artistsJsonObject.getString("totalListSize"));
        searchInfo.setTotalContentsNumber(contentsJsonObject.getString("totalListSize"));

        return searchInfo;
    }

    /**
     * Works like parseContentCollection but builds AlbumInfo items, all tagged with the browsing
     * category id, and appends them to the given collection.
     */
    public static AlbumCollection parseAlbumCollection(JSONObject contentCollectionJSON, AlbumCollection collection) throws JSONException {
        JSONArray contentsJSON = contentCollectionJSON.optJSONArray("item");

        if (contentsJSON != null) {

            for (int i = 0; i < contentsJSON.length(); i++) {
                JSONObject contentJSON = contentsJSON.getJSONObject(i);
                AlbumInfo albumInfo = parseAlbumJSON(contentJSON, Engine.ROBOCON_CAT_ID_BROWSING);
                collection.getItemList().add(albumInfo);
            }

        }

        return collection;
    }

    public static List<Bundle> parseAllBundlesResponse(JSONObject bundleResponseJsonObject) {
        List<Bundle> allBundles = new ArrayList<Bundle>();

        return allBundles;
    }

    /**
     * Appends one ArtistInfo per element of "item" to the given collection, all tagged with the
     * browsing category id. If the array is missing, the collection is returned untouched.
     */
    public static ArtistCollection parseArtistCollection(JSONObject contentCollectionJSON, ArtistCollection collection) throws JSONException {
        JSONArray contentsJSON = contentCollectionJSON.optJSONArray("item");
        if (contentsJSON != null) {

            for (int i = 0; i < contentsJSON.length(); i++) {
                JSONObject contentJSON = contentsJSON.getJSONObject(i);
                ArtistInfo artistInfo = parseArtistJSON(contentJSON, Engine.ROBOCON_CAT_ID_BROWSING);
                collection.getItemList().add(artistInfo);
            }

        }

        return collection;
    }

    /**
     * Creates the collection when null is passed. The sort covers the whole category list,
     * including entries that were already there, not only the newly parsed ones.
     */
    public static CategoryCollection parseAndSortCategoryCollection(JSONObject categoryCollectionJSON, CategoryCollection collection) throws JSONException {

        JSONArray categoriesJSON = categoryCollectionJSON.optJSONArray("item");
        if (collection == null) {
            collection = new CategoryCollection();
        }
        if (categoriesJSON != null) {

            for (int i = 0; i < categoriesJSON.length(); i++) {
                JSONObject contentJSON = categoriesJSON.getJSONObject(i);
                CategoryInfo categoryInfo = parseCategoryInfo(contentJSON);
                collection.getCategoryList().add(categoryInfo);
            }
            Comparator<CategoryInfo> categoryInfoComparator = new Comparator<CategoryInfo>() {
                @Override
                public int compare(CategoryInfo lhs, CategoryInfo rhs) {
                    // Orders by ascending categoryOrder. For example, orders 3, 100 and 1 sort as
                    // 1, 3, 100. Categories without an order get 100 from parseCategoryInfo, so
                    // they land after lower explicit orders. Subtraction is fine for the small
                    // order values used here.
                    return (lhs.getOrder() - rhs.getOrder());
                }
            };
            Collections.sort(collection.getCategoryList(), categoryInfoComparator);

        }
        return collection;
    }


    /**
     * Null input yields an empty Content rather than null. Missing fields fall back to opt
     * defaults: empty strings, and NaN for the rating.
     */
    public static Content parseContentJSON(JSONObject contentJSON, String catId) throws JSONException {
        Content content = new Content();
        if (contentJSON != null) {
            content.setCode(contentJSON.optString("code"));
            content.setName(contentJSON.optString("name"));
            JSONArray previewArray = contentJSON.optJSONArray("previews");
            // Only the first preview's URL is used, and the remaining entries are ignored.
            if (previewArray != null && previewArray.length() != 0) {
                JSONObject previewJSONObject = (JSONObject) previewArray.get(0);
                String tempUrl = previewJSONObject.optString("previewUrl");
                content.setPreviewUrl(tempUrl);
            }

            content.setRate(contentJSON.optDouble("rating"));

            JSONObject metadataJsonObj = contentJSON.optJSONObject("metadata");
            // Substituting an empty object lets the artist and album lookups below run without
            // null checks. Both then receive null and return null.
            if (metadataJsonObj == null) {
                metadataJsonObj = new JSONObject();
            }

            content.setArtist(parseArtistJSON(metadataJsonObj.optJSONObject("artist"), catId));
            content.setAlbum(parseAlbumJSON(metadataJsonObj.optJSONObject("album"), catId));

            // Unlike the other fields, "distinctTypes" is required: getJSONArray throws
            // JSONException when it is missing or not an array.
            JSONArray types = contentJSON.getJSONArray("distinctTypes");
            if (types != null) {
                HashMap<String, DistinctType> distinctTypes = new HashMap<>();
                for (int i = 0; i < types.length(); i++) {
                    JSONObject jsonObject = types.optJSONObject(i);
                    DistinctType distinctType = parseDistinctTypeJSON(jsonObject);
                    // Keys are the numeric type id as text. When two entries share an id, the
                    // later one replaces the earlier.
                    distinctTypes.put(distinctType.getId() + "", distinctType);
                }
                content.setDistinctTypes(distinctTypes);
            }
            content.setGenre(metadataJsonObj.optString("genre"));

            JSONArray rbts = contentJSON.optJSONArray("rbts");
            // Only the first ringback entry is stored, as its short code, value and price strings.
            if (rbts != null && rbts.length() > 0) {
                JSONObject jsonObject = rbts.optJSONObject(0);
                String rbtCode = jsonObject.optString("shortcode");
                String rbtValue = jsonObject.optString("value");
                String rbtPrice = jsonObject.optString("price");
                content.addRBTInfo(rbtCode, rbtValue, rbtPrice);
            }

        }
        return content;
    }



    /**
     * The artist arrives wrapped in an "item" array, and only its first element is parsed. The
     * wrapper must contain "item", or getJSONArray throws. Null input or an empty array returns
     * null.
     */
    public static ArtistInfo parseArtistJsonFromId(JSONObject artistJsonItem, String catId) throws JSONException {
        if (artistJsonItem != null) {
            JSONArray artistJsonArray = artistJsonItem.getJSONArray("item");
            if (artistJsonArray != null && artistJsonArray.length() > 0) {
                JSONObject artistJSONObject = artistJsonArray.getJSONObject(0);
                if (artistJSONObject != null) {
                    return JSONConverter.parseArtistJSON(artistJSONObject, catId);
                }
            }
        }
        return null;
    }

    /**
     * Mirrors parseArtistJsonFromId for albums, but reads element 0 without checking the array
     * length. For an empty array, getJSONObject(0) throws JSONException.
     */
    public static AlbumInfo parseAlbumJsonFromId(JSONObject albumJSONItem, String catId) throws JSONException {
        if (albumJSONItem != null) {
            JSONArray albumJsonArray = albumJSONItem.getJSONArray("item");
            if (albumJsonArray != null) {
                JSONObject albumJSONObject = albumJsonArray.getJSONObject(0);
                if (albumJSONObject != null) {
                    return JSONConverter.parseAlbumJSON(albumJSONObject, catId);
                }
            }
        }
        return null;
    }


    /**
     * Returns null for null input, which parseContentJSON relies on when metadata has no album.
     * The release date is kept as raw text, defaulting to an empty string.
     */
    public static AlbumInfo parseAlbumJSON(JSONObject albumJSON, String catId) throws JSONException {

        AlbumInfo info = null;
        if (albumJSON != null) {
            info = new AlbumInfo(catId, albumJSON.optString("id"));
            info.setName(albumJSON.optString("name"));
            info.setAlbumImage(albumJSON.optString("albumImage"));
            info.setRating(albumJSON.optDouble("rating"));
            info.setNumberOfTracks(albumJSON.optInt("contentCount"));
            info.setReleaseYear(albumJSON.optString("releaseDate", ""));

            JSONArray artistsJSON = albumJSON.optJSONArray("artists");
            if (artistsJSON != null) {
                // The list is presized and filled by index in array order, so artist positions
                // match the JSON order.
                ArrayList<ArtistInfo> artists = new ArrayList<>(artistsJSON.length());
                for (int i = 0; i < artistsJSON.length(); i++) {
                    JSONObject artistJSON = artistsJSON.getJSONObject(i);
                    ArtistInfo artist = parseArtistJSON(artistJSON, catId);
                    artists.add(i, artist);
                }
                info.setArtistList(artists);
            }
        }
        return info;
    }

    /**
     * Returns null for null input. The biography text sits one level down, inside a "biography"
     * object under a key of the same name.
     */
    public static ArtistInfo parseArtistJSON(JSONObject artistJSON, String catId) throws JSONException {

        ArtistInfo info = null;
        if (artistJSON != null) {
            info = new ArtistInfo(artistJSON.optString("id"), catId);
            info.setContentCount(artistJSON.optInt("contentCount"));
            info.setAlbumsCount(artistJSON.optInt("albumsCount"));
            info.setName(artistJSON.optString("name"));
            info.setImage(artistJSON.optString("image"));

            if (artistJSON.optJSONObject("biography") != null)
                info.setBio(artistJSON.optJSONObject("biography").optString("biography", ""));

            // The rating is set only when the key exists and is not JSON null. Otherwise the
            // ArtistInfo keeps whatever rating its constructor gave it.
            if (!artistJSON.isNull("rating")) {
                info.setRating(artistJSON.optDouble("rating"));
            }

        }
        return info;
    }

    /**
     * "total" and "items" are required, while "insertedItems" is optional. Each feed entry goes
     * through the same steps in both loops, and the results land in two separate lists on the
     * PaginationResult.
     */
    public static PaginationResult parsePaginationResult(JSONObject responseJson) throws JSONException, ParseException {
        // A local formatter with minutes precision is created on each call. DateFormat.parse reads
        // from the start of the text and stops after the minutes field, so any trailing seconds
        // are ignored.
        SimpleDateFormat SDF_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        PaginationResult paginationResult = new PaginationResult();
        paginationResult.setTotal(responseJson.getInt("total"));
        paginationResult.setSyncDate(responseJson.optString("syncDate"));
        JSONArray itemsJsonArray = responseJson.getJSONArray("items");
        for (int i = 0; i < itemsJsonArray.length(); i++) {
            SocialInfo socialInfo = new SocialInfo();
            JSONObject socialInfoJsonObj = itemsJsonArray.getJSONObject(i);
            socialInfo.setId(socialInfoJsonObj.getString("id"));
            socialInfo.setMessage(socialInfoJsonObj.getString("message"));
            // An unrecognised type string becomes a null type, which then skips the radio fields
            // below.
            socialInfo.setType(getPlayItemEnumType(socialInfoJsonObj.getString("type")));
            // The server separates date and time with a 'T'. Replacing it with a space lets the
            // local "yyyy-MM-dd HH:mm" pattern parse the value.
            socialInfo.setEventTime(SDF_DATE.parse(socialInfoJsonObj.getString("eventTime").replace("T", " ")));
            User user = parseNewUser(socialInfoJsonObj.getJSONObject("user"));
            socialInfo.setUser(user);
            socialInfo.setPlayedItemId(socialInfoJsonObj.getString("playItemId"));
            // Radio name and URL are required only for RADIO_START events. Song-play events leave
            // them unset.
            if (PlaySongRadioOperation.PlaySongRadioEnum.RADIO_START.equals(socialInfo.getType())) {
                socialInfo.setRadioName(socialInfoJsonObj.getString("name"));
                socialInfo.setRadioUrl(socialInfoJsonObj.getString("url"));
            }
            paginationResult.getItems().add(socialInfo);
        }

        // Inserted items are optional. An absent or empty array leaves getInsertedItems() as the
        // PaginationResult created it.
        JSONArray insertedItemsJsonArray = responseJson.optJSONArray("insertedItems");
        if (insertedItemsJsonArray != null && insertedItemsJsonArray.length() > 0) {
            for (int i = 0; i < insertedItemsJsonArray.length(); i++) {
                SocialInfo socialInfo = new SocialInfo();
                JSONObject socialInfoJsonObj = insertedItemsJsonArray.getJSONObject(i);
                socialInfo.setId(socialInfoJsonObj.getString("id"));
                socialInfo.setMessage(socialInfoJsonObj.getString("message"));
                socialInfo.setType(getPlayItemEnumType(socialInfoJsonObj.getString("type")));
                socialInfo.setEventTime(SDF_DATE.parse(socialInfoJsonObj.getString("eventTime").replace("T", " ")));
                User user = parseNewUser(socialInfoJsonObj.getJSONObject("user"));
                socialInfo.setUser(user);
                socialInfo.setPlayedItemId(socialInfoJsonObj.getString("playItemId"));
                if (PlaySongRadioOperation.PlaySongRadioEnum.RADIO_START.equals(socialInfo.getType())) {
                    socialInfo.setRadioName(socialInfoJsonObj.getString("name"));
                    socialInfo.setRadioUrl(socialInfoJsonObj.getString("url"));
                }
                paginationResult.getInsertedItems().add(socialInfo);
            }
        }

        return paginationResult;
    }

    /**
     * Required keys are "id", "email", "authToken", "verified" and "needToAcceptTermsConditions",
     * and each throws when missing. Everything else falls back to defaults. The numeric id is
     * stored as text.
     */
    public static User parseNewUser(JSONObject responseJson) throws JSONException, ParseException {
        // This local formatter shadows the static field of the same name.
        SimpleDateFormat SDF_DATE_ONLY = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US);
        User newUser = new User();
        newUser.setID("" + responseJson.getLong("id"));
        newUser.setEmail(responseJson.getString("email"));
        newUser.setName(responseJson.optString("name", ""));
        newUser.setMobileNumber(responseJson.optString("mobileNo", ""));
        newUser.setIsFacebookConnected(responseJson.optBoolean("isFacebookConnected"));
        newUser.sethasPassword(responseJson.optBoolean("hasPassword"));
        String subscriptionDateStr = responseJson.optString("subscriptionDate", "");
        if (!Utilities.isNullString(subscriptionDateStr))
            newUser.setSubscriptionDate(SDF_DATE_ONLY.parse(subscriptionDateStr));
        newUser.setSocialFeed(responseJson.optBoolean("socialFeed"));
        String birthDateStr = responseJson.optString("birthDate", "");
        // A birth date is parsed only when it is exactly ten characters, the length of the
        // pattern, so longer or shorter values are skipped rather than failing the parse.
        if (!Utilities.isNullString(birthDateStr) && birthDateStr.length() == "yyyy-MM-dd".length())
            newUser.setBirthdate(SDF_DATE_ONLY.parse(birthDateStr));
        newUser.setAuthToken(responseJson.getString("authToken"));
        newUser.setVerified(responseJson.getBoolean("verified"));
        newUser.setNeedToAcceptTermsConditions(responseJson.getBoolean("needToAcceptTermsConditions"));
        String imageHash = responseJson.optString("photo", "");
        // The photo hash is stored only when it is non-empty and is not the literal text "null",
        // so a JSON null never becomes a hash.
        if (imageHash.length() > 0 && !imageHash.equalsIgnoreCase("null"))
            newUser.setPhotoHash(imageHash);
        // The premium package is optional. When present, its nested "bundle" object is required by
        // parsePremiumPackage.
        JSONObject packageDTO = responseJson.optJSONObject("packageDTO");
        if (packageDTO != null) {
            PremiumPackage premiumPackage = parsePremiumPackage(packageDTO);
            newUser.setPremiumPackage(premiumPackage);
        }
        newUser.setSubscriptionRequired(responseJson.optBoolean("subscriptionRequired"));
        newUser.setSmsSubscribtion(responseJson.optBoolean("smsSubscribtion"));
        newUser.setDetectedMSISDN(responseJson.optString("detectedMSISDN"));
        return newUser;
    }


    /**
     * "id", "name" and the nested "bundle" are required. Start and end dates go through
     * SDF_DATE_TIME and become null when Utilities.isNullString flags the text. A date in another
     * format throws ParseException.
     */
    public static PremiumPackage parsePremiumPackage(JSONObject packageDTO) throws JSONException, ParseException {
        PremiumPackage premiumPackage;

        String id = packageDTO.getString("id");
        String name = packageDTO.getString("name");
        String startDateString = packageDTO.optString("startDate");
        String endDateString = packageDTO.optString("endDate");
        Date startDate;
        if (!Utilities.isNullString(startDateString))
            startDate = SDF_DATE_TIME.parse(startDateString);
        else
            startDate = null;
        Date endDate;
        if (!Utilities.isNullString(endDateString))
            endDate = SDF_DATE_TIME.parse(endDateString);
        else
            endDate = null;
        int numStream = packageDTO.optInt("numStream");
        int numDownload = packageDTO.optInt("numDownload");
        boolean deactivated = packageDTO.optBoolean("deactivated");
        JSONObject bundleJson = packageDTO.getJSONObject("bundle");
        PremiumBundle bundle = getPremiumBundle(bundleJson);
        premiumPackage = new PremiumPackage(id, name, startDate, endDate, bundle, numStream, numDownload, deactivated);
        return premiumPackage;
    }


    /**
     * Builds the request that reports a store purchase to the backend: the server-side id and
     * product id from the caller, plus the package name and token taken from the Purchase.
     */
    public static JSONObject buyBundle(long swID, String prodID, Purchase purchase) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", swID);
        jsonObject.put("packageName", purchase.getPackageName());
        jsonObject.put("productId", prodID);
        jsonObject.put("token", purchase.getToken());
        return jsonObject;
    }

    /**
     * Returns null, not an empty list, when the response text is flagged by Utilities.isNullString
     * or the array is empty. Callers must check for null. Text that is not a JSON array throws
     * JSONException.
     */
    public static ArrayList<PremiumBundle> getPremiumBundlesList(String response) throws JSONException {
        ArrayList<PremiumBundle> premiumBundles = null;
        JSONArray bundlesJsonArray;
        if (!Utilities.isNullString(response)) {
            bundlesJsonArray = new JSONArray(response);
            if (bundlesJsonArray != null && bundlesJsonArray.length() > 0) {
                premiumBundles = new ArrayList<>();
                for (int i = 0; i < bundlesJsonArray.length(); i++) {
                    JSONObject bundleJson = bundlesJsonArray.getJSONObject(i);
                    PremiumBundle bundle = getPremiumBundle(bundleJson);
                    premiumBundles.add(bundle);
                }
            }
        }
        return premiumBundles;
    }

    /**
     * "id" is sent as an empty string. The URL comes from the content's full-track distinct type,
     * which must exist or the call fails with NullPointerException.
     */
    public static JSONObject getSongDownloadBody(Content content) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", "");
        jsonObject.put("roboconURL", content.getFullTrackDistinctType().getStreamingURL());
        jsonObject.put("playItemId", content.getCode());
        return jsonObject;
    }

    /**
     * Reuses the download body and adds the playback time, so both requests carry the same id, URL
     * and item fields.
     */
    public static JSONObject getSongStreamBody(Content content) throws JSONException {
        JSONObject jsonObject = JSONConverter.getSongDownloadBody(content);
        jsonObject.put("streamTime", content.getDurationSeconds());
        return jsonObject;
    }

    public static JSONObject getAssignBundleBody(String id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bundleID", id);
        return jsonObject;
    }

    /**
     * Null input yields null. Only "id" is required, and the remaining fields take opt defaults:
     * empty strings, 0, false, and NaN for the price. Payments and language properties may be
     * null.
     */
    public static PremiumBundle getPremiumBundle(JSONObject bundleJson) throws JSONException {
        PremiumBundle bundle;
        if (bundleJson == null) {
            bundle = null;
        } else {

            long id = bundleJson.getLong("id");
            String name = bundleJson.optString("name");
            String description = bundleJson.optString("description");
            long numStream = bundleJson.optLong("numStream");
            BundleStreamEnum bundleStreamEnum = BundleStreamEnum.getBundleStreamEnum(bundleJson.optString("bundleStreamEnum"));
            long numDownload = bundleJson.optLong("numDownload");
            boolean isAllowPayPerDownload = bundleJson.optBoolean("isAllowPayPerDownload");
            boolean autorenew = bundleJson.optBoolean("autorenew");
            long bundleValidity = bundleJson.optLong("bundleValidity");
            BundleRenewalEnum bundleRenewal = BundleRenewalEnum.getBundleRenewalEnum(bundleJson.optString("bundleRenewal"));
            int currency = bundleJson.optInt("currency");
            double bundlePrice = bundleJson.optDouble("bundlePrice");
            int bundlePriceWebDiscount = bundleJson.optInt("bundlePriceWebDiscount");
            int bundleDownloadPrice = bundleJson.optInt("bundleDownloadPrice");
            boolean isActiveBundle = bundleJson.optBoolean("isActiveBundle");
            String clientProductID = bundleJson.optString("clientProductID");
            BundlePayment bundlePayment = JSONConverter.getBundlePayment(bundleJson.optJSONArray("payments"));
            ArrayList<LangProperty> langProperties = getBundleLangProperies(bundleJson.optJSONArray("langProperties"));
            bundle = new PremiumBundle(id, name, description, numStream, bundleStreamEnum, numDownload, isAllowPayPerDownload, autorenew, bundleValidity, bundleRenewal,
                    currency, bundlePrice, bundlePriceWebDiscount, bundleDownloadPrice, isActiveBundle, clientProductID,
                    bundlePayment, langProperties);
        }
        return bundle;
    }

    /**
     * Returns null when the array is missing or empty. Every element must be an object with an
     * "id", or getJSONObject or getLong throws.
     */
    private static ArrayList<LangProperty> getBundleLangProperies(JSONArray optJSONArray) throws JSONException {
        ArrayList<LangProperty> langProperties = null;
        LangProperty langProperty;
        if (optJSONArray != null && optJSONArray.length() > 0) {
            langProperties = new ArrayList<>();
            for (int i = 0; i < optJSONArray.length(); i++) {
                JSONObject jsonObject = optJSONArray.getJSONObject(i);
                long id = jsonObject.getLong("id");
                String value = jsonObject.optString("value");
                String key = jsonObject.optString("key");
                String lang = jsonObject.optString("lang");
                langProperty = new LangProperty(id, key, value, lang);
                langProperties.add(langProperty);
            }
        }
        return langProperties;
    }

    /**
     * Uses only the first element that is a JSON object. Non-object entries are skipped, and the
     * loop breaks after building one payment. Null comes back when no such element exists.
     */
    private static BundlePayment getBundlePayment(JSONArray paymentArr) throws JSONException {
        BundlePayment payment = null;
        if (paymentArr != null && paymentArr.length() > 0) {
            for (int i = 0; i < paymentArr.length(); i++) {
                JSONObject jsonObject = paymentArr.optJSONObject(i);
                if (jsonObject == null) continue;

                String id = jsonObject.optString("id");
                String bundleProductInfoEnum = jsonObject.optString("bundleProductInfoEnum");
                // The JSON keys contain hyphens, unlike the other camel-case keys in this payload.
                String mcc = jsonObject.optString("operator-mcc");
                String mnc = jsonObject.optString("operator-mnc");
                String smsPortalPhoneNumber = jsonObject.optString("smsPortalPhoneNumber");
                String smsBody = jsonObject.optString("smsBody");
                String smsCode = jsonObject.optString("smsCode");
                String productID = jsonObject.optString("productID");
                String productType = jsonObject.optString("productType");
                String shortCodes = jsonObject.optString("shortCodes");
                String activationBody = jsonObject.optString("activationBody");
                String deactivationBody = jsonObject.optString("deactivationBody");
                String mtservtype = jsonObject.optString("mtservtype");
                String transactionId = jsonObject.optString("transactionId");
                String productCatalogName = jsonObject.optString("productCatalogName");

                payment = new BundlePayment(id, bundleProductInfoEnum, mcc, mnc, smsPortalPhoneNumber,
                        smsBody, smsCode, productID, productType, shortCodes, activationBody,
                        deactivationBody, mtservtype, transactionId, productCatalogName);
                break;
            }
        }
        return payment;
    }

    /**
     * Compares the text against each constant's toString and returns null for anything else.
     */
    private static PlaySongRadioOperation.PlaySongRadioEnum getPlayItemEnumType(String type) {
        return (type.equals(PlaySongRadioOperation.PlaySongRadioEnum.SONG_PLAY.toString())) ? PlaySongRadioOperation.PlaySongRadioEnum.SONG_PLAY :
                (type.equals(PlaySongRadioOperation.PlaySongRadioEnum.RADIO_START.toString())) ? PlaySongRadioOperation.PlaySongRadioEnum.RADIO_START : null;
    }
    /**
     * Null input yields a blank DistinctType. Type id and names are set only when the nested
     * "type" object exists. Duration is read only inside that branch, so it is skipped whenever
     * "type" is missing.
     */
    public static DistinctType parseDistinctTypeJSON(JSONObject distinctTypeJSON) {
        DistinctType distinctType = new DistinctType();

        if(distinctTypeJSON != null) {

            JSONObject typeObject = distinctTypeJSON.optJSONObject("type");
            if(typeObject!=null) {
                distinctType.setId(typeObject.optInt("id"));
                distinctType.setArabicName(typeObject.optString("arabicName"));
                distinctType.setName(typeObject.optString("name"));

                JSONObject formateDetails = distinctTypeJSON.optJSONObject("formatDetails");

                if(formateDetails!=null) {


                    // The duration is split on colons and only the last two fields count. "03:45"
                    // gives 45 + 3 × 60 = 225 seconds, and "1:02:30" gives 30 + 2 × 60 = 150. A
                    // value with no colon is skipped.
                    String durationParsed []  = formateDetails.optString("Duration","").split(":");
                    if(durationParsed.length>=2){
                        long seconds = 0,minutes = 0;
                        try {
                            // Seconds are parsed before minutes. If the minutes field fails, the
                            // seconds already read are kept: "xx:30" gives 30.
                            seconds = Integer.valueOf(durationParsed[durationParsed.length-1]);
                            minutes = Integer.valueOf(durationParsed[durationParsed.length-2]);
                        }
                        catch (NumberFormatException e){
                            e.printStackTrace();
                        } finally {
                            // The finally block stores the duration even after a parse error, so a
                            // partly bad value still sets a duration computed from whatever
                            // parsed.
                            distinctType.setDurationInSeconds(seconds + minutes * 60);
                        }
                    }

                }
            }

            // A missing price becomes NaN, because optDouble returns NaN when the key is absent.
            distinctType.setPrice(distinctTypeJSON.optDouble("price"));
            distinctType.setDownloadURL(distinctTypeJSON.optString("downloadUrlODP"));

            JSONArray sampleURLs = distinctTypeJSON.optJSONArray("sampleUrl");
            if(sampleURLs!=null){
                // Each URL containing ".mp3" overwrites the previous one, so the last matching
                // entry wins. Entries without ".mp3" are never stored.
                for(int i = 0; i<sampleURLs.length();i++) {
                    String sampleURL = sampleURLs.optString(i);
                    if(sampleURL!=null&&sampleURL.contains(".mp3"))
                        distinctType.setSampleURL(sampleURL);
                }
            }

        }

        return distinctType;
    }


    /**
     * "categoryId" is required. The order defaults to 100, the image URL defaults to null, and the
     * listing type defaults to "content", which maps to SONG.
     */
    public static CategoryInfo parseCategoryInfo(JSONObject categoryJSON) throws JSONException {

        CategoryInfo category = new CategoryInfo(categoryJSON.getString("categoryId"));

        category.setName(categoryJSON.optString("categoryName",""));
        category.setOrder(categoryJSON.optInt("categoryOrder",100));
        category.setImageUrl(categoryJSON.optString("categoryImage",null));
        String itemsType = categoryJSON.optString("categoryListingType","content");
        // Listing types match case-insensitively. An unknown type is logged as an error and leaves
        // the category's item type at its default, and the category is still returned.
        if(itemsType.equalsIgnoreCase("content")){
            category.setItemsType(CategoryInfo.ItemType.SONG);
        } else if (itemsType.equalsIgnoreCase("artist")){
            category.setItemsType(CategoryInfo.ItemType.ARTIST);
        } else if (itemsType.equalsIgnoreCase("album")){
            category.setItemsType(CategoryInfo.ItemType.ALBUM);
        } else if (itemsType.equalsIgnoreCase("Browsing")){
            category.setItemsType(CategoryInfo.ItemType.BROWSE);
        } else if (itemsType.equalsIgnoreCase("mazikaMix")){
            category.setItemsType(CategoryInfo.ItemType.MIX);
        } else {
            LogManager.error(LogMessage.create("Category object has undefined item listening "+categoryJSON.toString()));
        }

        return category;
    }


    /**
     * "id", "name" and "userFavorite" are required on the playlist, and "entryId", "id" and
     * "entryOrder" are required on each entry. Entries are optional as a whole.
     */
    public static Playlist parsePlaylistJSON(JSONObject jsonObject) throws JSONException {

        Playlist playlistDTO = new Playlist();
        playlistDTO.setId(jsonObject.getString("id"));
        playlistDTO.setName(jsonObject.getString("name"));
        playlistDTO.setUserFavorite(jsonObject.getBoolean("userFavorite"));


        JSONArray jsonArray = jsonObject.optJSONArray("playlistEntries");
        if (jsonArray != null) {

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject entryJSON = jsonArray.getJSONObject(i);
                PlaylistEntry entry = new PlaylistEntry(entryJSON.getString("entryId"));
                entry.setId(entryJSON.getString("id"));
                entry.setEntryOrder(entryJSON.getInt("entryOrder"));
                playlistDTO.addSong(entry);
            }

            // Sorting uses PlaylistEntry's natural ordering, which this method relies on to put
            // the songs in their intended sequence whatever order the server sent them in.
            Collections.sort(playlistDTO.getSongList());

        }

        return playlistDTO;
    }

    /**
     * A null array gives an empty list. Every listed key is required per friend. publicPlaylistNum
     * is kept as text through getString.
     */
    public static List<Friend> parseRetrievedFriendsList(JSONArray jsonArray) throws JSONException {
        List<Friend> listFriends = new ArrayList<Friend>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject friendJSONObject = jsonArray.getJSONObject(i);
                Friend friend = new Friend();
                friend.setId(friendJSONObject.getString("id"));
                friend.setEmail(friendJSONObject.getString("email"));
                friend.setName(friendJSONObject.getString("name"));
                friend.setPhoto(friendJSONObject.getString("photo"));
                friend.setPlaylistsNum(friendJSONObject.getString("publicPlaylistNum"));

                listFriends.add(friend);
            }
        }
        return listFriends;
    }


    /**
     * putOpt leaves out "id" when playlistId is null, so a new playlist is sent without one. A
     * null content list omits "playlistEntries" entirely.
     */
    public static JSONObject formPlaylistJson(String playlistId,String playlistName,List<Content> contentList) throws JSONException{

        JSONObject playlistJSONObject = new JSONObject();

        playlistJSONObject.putOpt("id",playlistId);
        playlistJSONObject.put("name",playlistName);

        if(contentList!=null){
            JSONArray entriesJsonArray = new JSONArray();

            for (int i = 0; i < contentList.size(); i++) {
                Content entry = contentList.get(i);
                JSONObject entryJSON = new JSONObject();
                entryJSON.put("entryId",entry.getCode());
                // The order comes from the position in the given list, so it runs 0, 1, 2… in the
                // caller's sequence.
                entryJSON.put("entryOrder",i);
                entriesJsonArray.put(entryJSON);
            }
            playlistJSONObject.put("playlistEntries",entriesJsonArray);
        }

        return playlistJSONObject;
    }


    /**
     * Unlike the other overload, this one always writes "playlistEntries", even when the list is
     * empty. Each entry keeps its own stored order instead of being renumbered.
     */
    public static JSONObject formPlaylistJson(Playlist playlist) throws JSONException {

        JSONObject playlistJSONObject = new JSONObject();

        // The id is omitted when Utilities.isNullString flags it, so a playlist that has not been
        // saved yet is sent without one.
        if(!Utilities.isNullString(playlist.getId())){
            playlistJSONObject.put("id",playlist.getId());
        }
        playlistJSONObject.put("name",playlist.getName());

        {
            List<PlaylistEntry> contentList = playlist.getSongList();
            JSONArray entriesJsonArray = new JSONArray();

            for (int i = 0; i < contentList.size(); i++) {
                PlaylistEntry entry = contentList.get(i);
                JSONObject entryJSON = new JSONObject();
                // putOpt drops the entry id when it is null, which happens for entries not yet
                // stored on the server.
                entryJSON.putOpt("id",entry.getId());
                entryJSON.put("entryId",entry.getContentId());
                entryJSON.put("entryOrder",entry.getEntryOrder());
                entriesJsonArray.put(entryJSON);
            }
            playlistJSONObject.put("playlistEntries",entriesJsonArray);
        }

        return playlistJSONObject;
    }


    /**
     * Wraps the token under "accessToken", the only field in this request body.
     */
    public static JSONObject formUserSetPassword(String accessToken) throws JSONException{

        JSONObject userJSONObject = new JSONObject();

        userJSONObject.put("accessToken",accessToken);

        return userJSONObject;
    }

    /**
     * Carries both passwords in one body, under "oldPassword" and "newPassword".
     */
    public static JSONObject formUserChangePassword(String oldPassword,String newPassword) throws JSONException{

        JSONObject userJSONObject = new JSONObject();

        userJSONObject.put("oldPassword",oldPassword);
        userJSONObject.put("newPassword",newPassword);


        return userJSONObject;
    }

    /**
     * The user id must be numeric text, or Long.parseLong throws NumberFormatException. The birth
     * date is written only when set, in yyyy-MM-dd form.
     */
    public static JSONObject formUserUpdateProfileJson(User user) throws NumberFormatException, JSONException{

        JSONObject userJSONObject = new JSONObject();

        userJSONObject.put("id",Long.parseLong(user.getId()));
        userJSONObject.put("name",user.getName());
        userJSONObject.put("mobileNo", user.getMobileNumber());
        if(user.getBirthDate()!=null)
            userJSONObject.put("birthDate",SDF_DATE_ONLY.format(user.getBirthDate()));
        userJSONObject.put("smsSubscribtion",user.isSmsSubscribtion());
        userJSONObject.put("authToken", user.getAuthToken());
        userJSONObject.put("email", user.getEmail());
        userJSONObject.put("socialFeed",user.getSocialFeed());
        return userJSONObject;
    }

    /**
     * Maps the category to a radio-start event: the category id becomes the play item id and its
     * image URL is sent as "url".
     */
    public static JSONObject formPlayRadioJson(CategoryInfo categoryInfo) throws JSONException{

        JSONObject radioJSONObject = new JSONObject();

        radioJSONObject.put("playItemId",categoryInfo.getId());
        radioJSONObject.put("url",categoryInfo.getImageUrl());
        radioJSONObject.put("name",categoryInfo.getName());
        radioJSONObject.put("type", "RADIO_START");

        return radioJSONObject;
    }
    /**
     * The pagination type picks which fields are sent: LIMIT sends only "limit", UP sends only the
     * checkpoint, boundary, direction and sync-date fields, and DOWN sends both groups. putOpt
     * skips null values. The result is wrapped under a "pagination" key.
     */
    public static JSONObject formPaginationObject(Pagination pagination, FindRecentPlayItemOperation.PaginationType paginationType) throws JSONException {

        JSONObject paginationJson = new JSONObject();
        if (paginationType == FindRecentPlayItemOperation.PaginationType.LIMIT || paginationType == FindRecentPlayItemOperation.PaginationType.DOWN) {
            paginationJson.putOpt("limit", pagination.getLimit());
        }
        if (paginationType == FindRecentPlayItemOperation.PaginationType.UP || paginationType == FindRecentPlayItemOperation.PaginationType.DOWN) {
            paginationJson.putOpt("checkPointId", pagination.getCheckPointId());
            paginationJson.putOpt("boundaryPointId", pagination.getBoundaryPointId());
            // String.valueOf turns the direction into text, so a null direction is sent as the
            // text "null" instead of being dropped by putOpt.
            paginationJson.putOpt("direction", String.valueOf(pagination.getDirectionType()));
            paginationJson.putOpt("lastSyncDate", pagination.getLastSyncDate());
        }
        JSONObject requestJson = new JSONObject();
        requestJson.put("pagination", paginationJson);
        return requestJson;
    }

    /**
     * Same shape as formUserSetPassword: the token under "accessToken".
     */
    public static JSONObject constructJSONObjectFacebook(String facebookAccessToken) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accessToken", facebookAccessToken);
        return jsonObject;
    }

    /**
     * The array must not be null, and each element must satisfy parsePlaylistJSON's required keys.
     * One bad element fails the whole list.
     */
    public static List<Playlist> parseRetrievedPlaylists(JSONArray responseJson) throws JSONException {
        List<Playlist> retrievedPlaylists = new ArrayList<Playlist>();
        for(int i = 0; i < responseJson.length(); i++){
            JSONObject jsonObject = responseJson.getJSONObject(i);
            retrievedPlaylists.add(parsePlaylistJSON(jsonObject));
        }
        return retrievedPlaylists;
    }

    /**
     * Passing an existing instance lets the extended parser fill the shared base fields into its
     * subclass object. Passing null creates a plain base object. Enum.valueOf throws
     * IllegalArgumentException when "screen" is missing or matches no constant.
     */
    public static  MazAdsBaseWindowDTO parseMazAdsBaseWindowDTO(JSONObject jsonObject, MazAdsBaseWindowDTO ad) {
        if(ad==null){
            ad = new MazAdsBaseWindowDTO();
        }
        ad.setId(jsonObject.optLong("id"));
        ad.setAdRotating(jsonObject.optBoolean("isAdRotating"));
        ad.setDelayTime(jsonObject.optLong("delayTime"));
        ad.setLooping(jsonObject.optBoolean("isLooping"));
        ad.setNumberOfAds(jsonObject.optLong("numberOfAds"));
        ad.setScreen(MazAdApplicableScreensEnum.valueOf(jsonObject.optString("screen")));
        return ad;
    }

    public static  MazAdsExtendedWindowDTO parseMazAdsExtendedWindowDTO(JSONObject jsonObject) {
        MazAdsExtendedWindowDTO ad = new MazAdsExtendedWindowDTO();
        // The cast holds because the base parser fills and returns the same extended instance it
        // was given.
        ad = (MazAdsExtendedWindowDTO) parseMazAdsBaseWindowDTO(jsonObject, ad);
        ad.setAfterXElements(jsonObject.optLong("afterXElements"));
        ad.setRepeatEvery(jsonObject.optLong("repeatEvery"));
        ad.setRepeat(jsonObject.optBoolean("isRepeat"));

        // Prefer the "mazRepeatCount" key, fall back to "maxRepeatCount"
        String maxRepeatCountKey = jsonObject.has("mazRepeatCount")?"mazRepeatCount":"maxRepeatCount";
        // Whichever key is chosen, a missing value gives 0.
        long maxRepeatCount = jsonObject.optLong(maxRepeatCountKey, 0);
        ad.setMazRepeatCount(maxRepeatCount);
        return ad;
    }

    /**
     * Parses each element as a base window. A non-object element throws JSONException, and an
     * unknown screen value throws IllegalArgumentException.
     */
    public static List<MazAdsBaseWindowDTO> parseMazAdsBaseWindowDTOList(JSONArray jsonArray) throws JSONException {
        List<MazAdsBaseWindowDTO> ads = new ArrayList<MazAdsBaseWindowDTO>();
        for(int i = 0; i < jsonArray.length(); i++){
            MazAdsBaseWindowDTO ad  = parseMazAdsBaseWindowDTO(jsonArray.getJSONObject(i), null);
            if (ad == null)
                continue;
            ads.add(ad);
        }
        return ads;
    }

    /**
     * Same as the base-window list, but each element also gets the repeat fields from
     * parseMazAdsExtendedWindowDTO.
     */
    public static List<MazAdsExtendedWindowDTO> parseMazAdsExtendedWindowDTOList(JSONArray jsonArray) throws JSONException {
        List<MazAdsExtendedWindowDTO> ads = new ArrayList<MazAdsExtendedWindowDTO>();
        for(int i = 0; i < jsonArray.length(); i++){
            MazAdsExtendedWindowDTO ad  = parseMazAdsExtendedWindowDTO(jsonArray.getJSONObject(i));
            if (ad == null)
                continue;
            ads.add(ad);
        }
        return ads;
    }

    /**
     * putOpt omits a null screen, target or targetId. The window id is a primitive, so it is
     * always written.
     */
    public static JSONObject formAdConstarinedJsonObject(MazAdApplicableScreensEnum screen, MazAdConstraintTargetTypeEnum target
            , String targetId, long windowId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("screen",screen);
        jsonObject.putOpt("target",target);
        jsonObject.putOpt("targetId",targetId);
        jsonObject.putOpt("windowId",windowId);

        return jsonObject;
    }

    /**
     * Reads only the id and photo checksum, defaulting to 0 and an empty string.
     */
    public static MazAdClientDTO parseAdClientDetails(JSONObject jsonObject) {
        MazAdClientDTO client = new MazAdClientDTO();
        client.setId(jsonObject.optLong("id"));
        client.setPhotoChecksum(jsonObject.optString("photoChecksum"));
        return client;
    }

    public static MazAdDTO parseMazAdDto(JSONObject jsonObject) throws JSONException {
        MazAdDTO ad = new MazAdDTO();
        ad.setId(jsonObject.optLong("id"));
        ad.setTarget(jsonObject.optString("target"));
        // Clients are optional. When the array is present it must have at least one object, or
        // getJSONObject(0) throws JSONException.
        JSONArray clients = jsonObject.optJSONArray("clientsDetails");
        if (clients !=null){
            List<MazAdClientDTO> clientsList = new ArrayList<MazAdClientDTO>();
            clientsList.add(parseAdClientDetails(clients.getJSONObject(0)));//Only the first client is used
            ad.setClientsList(clientsList);
        }
        return ad;
    }

    /**
     * The array must not be null. The ads keep the order of the JSON array.
     */
    public static List<MazAdDTO> parseMazAdDTOList(JSONArray jsonArray) throws JSONException {
        List<MazAdDTO> mazAdDtoList = new ArrayList<MazAdDTO>();
        for(int i = 0; i < jsonArray.length(); i++){
            mazAdDtoList.add(parseMazAdDto(jsonArray.getJSONObject(i)));
        }
        return mazAdDtoList;
    }
}
