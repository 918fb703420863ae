/*
 * Starts the app process in order: core Engine setup, validation of cached data, the configured
 * language, the app client taken from the cached configuration, and finally UiEngine. It also logs
 * low-memory events and creates the Google Analytics tracker lazily.
 */
package com.dalrodor.mazika.android.view;

import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.controller.apps.AppClient;
import com.dalrodor.mazika.android.controller.managers.CachingManager;
import com.dalrodor.mazika.android.model.Configuration;
import com.dalrodor.mazika.android.model.Consts;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import net.cysalix.android.common.view.CTApplication;

public class MazikaApplication extends CTApplication {

	private Tracker googleTracker;
	
	@Override
	public void onCreate() {

		super.onCreate();

		// ////////////////////////// App Engine Startup //////////////////////

		// initialize the app engine
		Engine.initialize(this);

		// validate the cached content
		Engine.validateCachedData(this);
		
		// The language is read from the engine configuration after Engine.initialize has run.
		Engine.setApplicationLanguage(this,
				Engine.getAppConfiguration().getLanguage());
		// A null configuration, or a client other than the four checked below, leaves Consts with
		// whatever client it already holds.
		Configuration appConfiguration = CachingManager.getInstance().loadConfiguration();
		//set app client from the cached configuration
		if(appConfiguration != null && appConfiguration.getAppClient() == AppClient.CLIENT_OOREDOO)
			Consts.setAPP_CLIENT(AppClient.CLIENT_OOREDOO);
		else if(appConfiguration != null && appConfiguration.getAppClient() == AppClient.CLIENT_MAZIKA)
			Consts.setAPP_CLIENT(AppClient.CLIENT_MAZIKA);
		else if(appConfiguration != null && appConfiguration.getAppClient() == AppClient.CLIENT_ISLAMEYAT)
			Consts.setAPP_CLIENT(AppClient.CLIENT_ISLAMEYAT);
		else if(appConfiguration != null && appConfiguration.getAppClient() == AppClient.CLIENT_WIND)
			Consts.setAPP_CLIENT(AppClient.CLIENT_WIND);

		
		// ////////////////////////// App Engine Startup //////////////////////

		// ////////////////////////// UI Engine Startup /////////////////////////////
		UiEngine.initialize(this);
		// ////////////////////////////////////////////////////////////////////////
		
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		LogManager.logEvent("LOW_MEMORY");
	}

	/**
	 * Synchronized lazy creation, so concurrent callers share the one tracker built on the first
	 * call.
	 */
	synchronized public Tracker getGoogleTracker() {
	    if (googleTracker == null) {
	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      googleTracker = analytics.newTracker(LogManager.GOOGLE_ANALYTICS_PROPERITY_ID);
	    }
	    return googleTracker;
	  }
}
