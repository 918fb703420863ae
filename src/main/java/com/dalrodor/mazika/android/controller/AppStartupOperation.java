/*
 * Runs the app's startup work in the background and tracks its state in two static flags that the
 * constructor raises and doMain clears. doMain first applies the system configuration, which comes
 * from the server or else from the cache, and fetches ads when the configuration asks for internal
 * ads. It then restores the unread notification count from the cache. Next it loads the home
 * category list from the cache and downloads it again when the cache is missing, empty, expired or
 * lacks a browse category. Finally it publishes the browse category id to Engine and the cache.
 */
package com.dalrodor.mazika.android.controller;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.AdsOperations.GetAllBaseWindows;
import com.dalrodor.mazika.android.controller.backend.AdsOperations.GetAllExtendedWindows;
import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.CachingManager;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Configuration;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.robbocon.CategoryCollection;
import com.dalrodor.mazika.android.model.robbocon.CategoryInfo;
import com.dalrodor.mazika.android.model.robbocon.CollectionCachingInfo;
import com.dalrodor.mazika.android.model.robbocon.HomeCollectionInfo;
import com.dalrodor.mazika.android.view.UiEngine;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStartupOperation extends MazikaBaseOperation<Void>{
	
	/**
	 * Static, so every instance shares it: the constructor sets it true, and doMain sets it false
	 * on finishing or on a failed download.
	 */
	public static boolean isOperationInProgress = false;
	/**
	 * Becomes true only when doMain reaches its end. That includes a failed download that fell
	 * back to cached categories.
	 */
	public static boolean isOperationSuccessCalled = false;
	
	public AppStartupOperation(Object requestId, boolean showLoading, Context context) {
		super(requestId, showLoading, context);
		
		isOperationInProgress = true; 
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public Void doMain() throws Exception {
		Logger.instance().v("AppStartup-Operation", "^^ Startup operation called - doMain() ^^", false);
		
		CachingManager contentManager = CachingManager.getInstance();
		// home categories are cached for 24 units of the caching duration
		CollectionCachingInfo cachingInfo = new CollectionCachingInfo(CategoryCollection.class, new HomeCollectionInfo(), 24);
		
		// Configuration is applied before the categories are loaded. It never aborts startup,
		// because its own failures fall back to the cached configuration.
		getSystemConfiguration();
		loadNumverOfUnreadNotificationsFromCache();

		CategoryCollection homeCategories = (CategoryCollection)contentManager.loadCollection(cachingInfo);
		CategoryInfo browsingCategory = null;
		if(homeCategories != null)
			browsingCategory = homeCategories.findCategoryByType(CategoryInfo.ItemType.BROWSE);
		
		// Any one condition forces a download. For example, a cached list of 5 categories that has
		// expired is still fetched again.
		if(
				homeCategories == null || browsingCategory == null || 
				homeCategories.getCategoryList().size() == 0 ||  
				(!contentManager.isCollectionCachedAndNotExpired(cachingInfo))
				){
			
			// If the download throws, homeCategories keeps the cached collection, so a non-empty
			// stale cache lets startup continue with old data.
			try{
				
				homeCategories = downloadHomePageCategoryList();
				
				browsingCategory = homeCategories.findCategoryByType(CategoryInfo.ItemType.BROWSE);
				if(browsingCategory == null)
					LogManager.error("there is no category of type browsing");
				
				//cache the new Category list.
				contentManager.saveCollection(cachingInfo, homeCategories);
				
			}catch (Exception e) {
				// Flags are reset before a possible rethrow. If the exception is swallowed, the
				// lines at the end of doMain set them again.
				isOperationInProgress = false;
				isOperationSuccessCalled = false;
				
				if(homeCategories == null || homeCategories.getCategoryList().size() == 0)
					throw e;
			}
		}
		
		// Still null when neither the cache nor the download held a browse category. In that case
		// the stored id is left untouched.
		if(browsingCategory != null){
			//save the id of the category whose type is browsing. 
			Engine.setRoboconBrowsingCatId(browsingCategory.getCatId());
			CachingManager.getInstance().saveBrowsingId(browsingCategory.getCatId());
		}
		
		isOperationInProgress = false;
		isOperationSuccessCalled = true;
		return null;
	}
	
	/**
	 * Copies the persisted count into UserManager. GcmMessageHandler saves this count each time it
	 * posts a push.
	 */
	private void loadNumverOfUnreadNotificationsFromCache(){
		int numUnreadNoti = CachingManager.getInstance().loadNumberOfUnreadNotifications();
		UserManager.getInstance().setNumberOfUnreadNotifications(numUnreadNoti);
	}
	
	/**
	 * Runs both ad operations synchronously by calling doMain directly, base windows before
	 * extended windows. An exception in the first skips the second.
	 */
	private void getAds() throws Throwable{
		//get Base Window
		GetAllBaseWindows baseAds = 
				new GetAllBaseWindows("REQUEST_ID_GET_BASE_ADS", false, context);
		baseAds.doMain();
	
		//get Extended Windows.
		GetAllExtendedWindows extendedAds = 
				new GetAllExtendedWindows("REQUEST_ID_GET_EXTENDED_ADS", false, context);
		extendedAds.doMain();
	}
	
	private void getSystemConfiguration() throws Exception{
		String url = "";
		try {
			url = "http://203.0.113.14/maz-web/api/config/v2/get";
			if(!Utilities.isNullString("vodafone")){
				url += "?preloadedServiceName=vodafone";
			}

			CTHttpResponse resp = super.doRequest(url, "GET", "application/json", Consts.addControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);
			
			// The body must be a JSON object string. A parse failure jumps to the
			// cached-configuration fallback before anything is logged or applied.
			Configuration config =  JSONConverter.parseConfigurationResponse(new JSONObject((String)resp.response));
			
			Logger.instance().v("Config", "Config: " + resp.response, false);
			
			UiEngine.setSystemConfiguration(config);
			// Saved so the fallback in the catch block has a recent configuration on the next
			// failed start.
			CachingManager.getInstance().saveConfiguration(config);			

			// Ad failures are only printed, so a bad ad fetch never undoes the configuration
			// already applied.
			if (config.getAdsType() != null && config.getAdsType().equals(Configuration.AdsType.INTERNAL_ADS)) {
				try {
					getAds();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			// fall back to the last cached configuration
			UiEngine.setSystemConfiguration(CachingManager.getInstance().loadConfiguration());
		}
	}
	
	/**
	 * A malformed response surfaces as a JSONException. doMain then handles it like any other
	 * download failure.
	 */
	private CategoryCollection downloadHomePageCategoryList() throws JSONException{
		
		String url = "http://catalog.example/rcsl/lookup?outputType=CatList";
		url = Consts.appendRobbocoDefaultParams(url);
		
		CTHttpResponse resp = super.doRoboconRequest(url, "GET", null, Consts.addRoboconControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);
		JSONObject obj = new JSONObject((String)resp.response);
		
		return JSONConverter.parseAndSortCategoryCollection(obj, null);
	}
}
