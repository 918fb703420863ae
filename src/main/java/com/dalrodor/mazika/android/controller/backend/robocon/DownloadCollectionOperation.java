/*
 * Turns a CollectionCachingInfo into a collection. An unexpired cache entry that loads is returned
 * as is. Otherwise getRequestUrl maps the pair of collection-info kind and requested collection
 * type to a lookup URL, and parseCollection picks the parser from the collection type alone. Each
 * freshly parsed collection is saved through CachingManager before it is returned. Pairs that
 * getRequestUrl does not map throw IllegalArgumentException before any request is made.
 */
package com.dalrodor.mazika.android.controller.backend.robocon;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.managers.CachingManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.robbocon.AlbumCollection;
import com.dalrodor.mazika.android.model.robbocon.AlbumInfo;
import com.dalrodor.mazika.android.model.robbocon.ArtistCollection;
import com.dalrodor.mazika.android.model.robbocon.ArtistInfo;
import com.dalrodor.mazika.android.model.robbocon.CategoryCollection;
import com.dalrodor.mazika.android.model.robbocon.CategoryInfo;
import com.dalrodor.mazika.android.model.robbocon.Collection;
import com.dalrodor.mazika.android.model.robbocon.CollectionCachingInfo;
import com.dalrodor.mazika.android.model.robbocon.CollectionInfo;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.model.robbocon.HomeCollectionInfo;
import com.dalrodor.mazika.android.model.robbocon.RadioCollectionInfo;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the collection described by the caching info: from the cache while it has not expired,
 * otherwise from the content API, and then caches it.
 */
public class DownloadCollectionOperation extends MazikaBaseOperation<Collection<?>> {

	/**
	 * Every URL from getRequestUrl is this prefix followed by an outputType value and its filter
	 * parameters.
	 */
	private static final String LOOKUP_URL = "http://catalog.example/rcsl/lookup?outputType=";

	private CollectionCachingInfo cachingInfo;

	public DownloadCollectionOperation(Object requestID, Context context, CollectionCachingInfo cachingInfo) {
		// This constructor loads without a loading dialog; use the four-argument constructor to
		// show one.
		this(requestID, context, cachingInfo, false);
	}

	public DownloadCollectionOperation(Object requestID, Context context, CollectionCachingInfo cachingInfo,
			boolean isShowLoadingDialog) {
		super(requestID, isShowLoadingDialog, context);
		this.cachingInfo = cachingInfo;
	}

	@Override
	public Collection<?> doMain() throws Exception {
		CachingManager cachingManager = CachingManager.getInstance();

		// Checks expiry before loading. A cached entry that loads as null falls through to a fresh
		// download instead of being returned.
		if (cachingManager.isCollectionCachedAndNotExpired(cachingInfo)) {
			Collection<?> cachedCollection = cachingManager.loadCollection(cachingInfo);
			if (cachedCollection != null)
				return cachedCollection;
		}

		// The id lookups pass lang themselves; these URLs instead rely on the default params
		// appended here.
		String requestUrl = Consts.appendRobbocoDefaultParams(getRequestUrl());

		CTHttpResponse response = doRoboconRequest(requestUrl, "GET", null, Consts.addRoboconControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);
		Collection<?> collection = parseCollection(new JSONObject((String) response.response));

		// Saves only after a successful request and parse. An exception from either step
		// propagates before saveCollection is called.
		cachingManager.saveCollection(cachingInfo, collection);
		return collection;
	}

	private String getRequestUrl() {
		Class<?> collectionType = cachingInfo.getCollectionType();
		CollectionInfo collectionInfo = cachingInfo.getCollectionInfo();

		// Category collections filter by catid, except the category list, which filters by
		// parentID. For example, a CategoryInfo with catId 7 asking for a CategoryCollection
		// yields CatList&parentID=7.
		if (collectionInfo instanceof CategoryInfo) {
			if (collectionType == ContentCollection.class)
				return LOOKUP_URL + "ContentList&catid=" + collectionInfo.getCatId();
			if (collectionType == ArtistCollection.class)
				return LOOKUP_URL + "ArtistList&catid=" + collectionInfo.getCatId();
			if (collectionType == AlbumCollection.class)
				return LOOKUP_URL + "AlbumList&catid=" + collectionInfo.getCatId();
			if (collectionType == CategoryCollection.class)
				return LOOKUP_URL + "CatList&parentID=" + collectionInfo.getCatId();
		} else if (collectionInfo instanceof RadioCollectionInfo) {
			if (collectionType == CategoryCollection.class)
				return LOOKUP_URL + "CatList&channel=radio";
		} else if (collectionInfo instanceof HomeCollectionInfo) {
			if (collectionType == CategoryCollection.class)
				return LOOKUP_URL + "CatList";
		} else if (collectionInfo instanceof ArtistInfo) {
			// Artist contents are limited to top tracks when the extras contain
			// EXTRA_KEY_IS_TOP_TRACK; only the key's presence is tested, never its value.
			if (collectionType == ContentCollection.class) {
				if (cachingInfo.getExtras().containsKey(CollectionCachingInfo.EXTRA_KEY_IS_TOP_TRACK))
					return LOOKUP_URL + "ContentList&artistId=" + collectionInfo.getId() + "&top=true";
				return LOOKUP_URL + "ContentList&artistId=" + collectionInfo.getId();
			}
			if (collectionType == AlbumCollection.class)
				return LOOKUP_URL + "AlbumList&artistId=" + collectionInfo.getId();
		} else if (collectionInfo instanceof AlbumInfo) {
			if (collectionType == ContentCollection.class)
				return LOOKUP_URL + "ContentList&albumId=" + collectionInfo.getId();
		}
		// Reached by any pair not matched above, including a type that is mapped only under
		// another info kind, such as an AlbumInfo with an AlbumCollection.
		throw new IllegalArgumentException("Unsupported collection " + cachingInfo.generateUniqueFilename());
	}

	private Collection<?> parseCollection(JSONObject json) throws JSONException {
		Class<?> collectionType = cachingInfo.getCollectionType();

		if (collectionType == ContentCollection.class)
			return JSONConverter.parseContentCollection(json, new ContentCollection());
		if (collectionType == ArtistCollection.class)
			return JSONConverter.parseArtistCollection(json, new ArtistCollection());
		if (collectionType == AlbumCollection.class)
			return JSONConverter.parseAlbumCollection(json, new AlbumCollection());
		// Every other type falls to the category parser, which also serves the radio and home
		// category lists. It gets null where the other parsers get a new collection.
		return JSONConverter.parseAndSortCategoryCollection(json, null);
	}
}
