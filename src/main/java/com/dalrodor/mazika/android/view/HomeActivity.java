/*
 * Builds the home screen from a cached collection of categories. Each non-browse category gets a
 * CategoryFragment in one vertical container, and ad fragments are placed among them. Background
 * operations report to handleRequestFinished, which routes each result by its request id to fill
 * fragments, rebuild the screen, refresh ads or start a silent login; these operations are
 * startup, per-category download, ad fetch, playlist and login. Three pieces of state tie these
 * paths together: categoryFragmentMap routes downloaded content to its fragment, homeAds lists the
 * ad fragments to notify when ad checksums arrive, and needToRedraw makes onResume restart the
 * activity once the ad windows load. init must run after the views are looked up in doOnCreate,
 * and onResume runs it again when the cache turns out to be empty.
 */
package com.dalrodor.mazika.android.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.AppStartupOperation;
import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.controller.backend.AdsOperations.GetAdForSpecificWindowConstrained;
import com.dalrodor.mazika.android.controller.backend.AdsOperations.GetAllBaseWindows;
import com.dalrodor.mazika.android.controller.backend.AdsOperations.GetAllExtendedWindows;
import com.dalrodor.mazika.android.controller.backend.AuthenticateUserOperation;
import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.playlistOperations.ListPlaylistOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.DownloadCollectionOperation;
import com.dalrodor.mazika.android.controller.managers.AdsManager;
import com.dalrodor.mazika.android.controller.managers.CachingManager;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.controller.managers.VodafoneInEgManager;
import com.dalrodor.mazika.android.controller.player.PlayerManager;
import com.dalrodor.mazika.android.model.Configuration;
import com.dalrodor.mazika.android.model.GuideScreens;
import com.dalrodor.mazika.android.model.MazAdApplicableScreensEnum;
import com.dalrodor.mazika.android.model.MazAdDTO;
import com.dalrodor.mazika.android.model.MazAdsExtendedWindowDTO;
import com.dalrodor.mazika.android.model.User;
import com.dalrodor.mazika.android.model.log.LogMessage;
import com.dalrodor.mazika.android.model.robbocon.CategoryCollection;
import com.dalrodor.mazika.android.model.robbocon.CategoryInfo;
import com.dalrodor.mazika.android.model.robbocon.Collection;
import com.dalrodor.mazika.android.model.robbocon.CollectionCachingInfo;
import com.dalrodor.mazika.android.model.robbocon.HomeCollectionInfo;
import com.dalrodor.mazika.android.view.fragments.CategoryFragment;
import com.dalrodor.mazika.android.view.fragments.HomeAddFragment;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.mazika.config.AppsConfig;
import com.s2c.android.bitmaploader.ImageFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cysalix.android.common.controller.backend.BaseOperation;
import net.cysalix.android.common.controller.backend.RequestObserver;
import net.cysalix.android.common.helper.FontUtils;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

/**The home screen listing the home categories together with their ads.*/
public class HomeActivity extends MazikaBaseActivity implements PlayerManager.PlayerObserver, View.OnClickListener, RequestObserver, Session.StatusCallback {
    private ImageView imageViewHomeFormMenu;
    private ImageView imageViewHomeSearch;
    private ImageView imageViewHomeHome;
    private RelativeLayout relativeLayoutHomeFormHelper;
    private RelativeLayout relativeLayoutHomeFormMainContent;
    private TextView textViewHomeNotificationsUnreadNumber;
    private TextView mTextViewTryAgian;
    /**
     * Guard against opening search twice: openSearch sets it to true before starting the search
     * activity, and onResume sets it back to false.
     */
    public boolean SEARCH_OPENED = false;
    private static final String TAG = "HomeActivity";
    private Handler handler;
    private boolean isUiInitialized = false;
    /**
     * Set by launchGetAdsOperationIfNeeded when no ad windows are loaded yet; onResume restarts
     * the activity once GetAllExtendedWindows reports success, so the layout is rebuilt with ads.
     */
    private boolean needToRedraw = false;
    /**
     * Last collection read from the cache by completeScreenConstruction; inflateHomeCategories and
     * loadHomeCategoryData both walk its category list.
     */
    private CategoryCollection homeCategories;
    /**
     * Keyed by the same CategoryInfo that serves as the request id of its download operation, so
     * handleRequestFinished can find the fragment for a result. Replaced with a new map on each
     * init.
     */
    private HashMap<CategoryInfo, CategoryFragment> categoryFragmentMap;
    /**
     * Request ids for the email and Facebook silent logins, checked in handleRequestFinished to
     * refresh premium bundle visibility.
     */
    private static Integer REQUEST_ID_SILENT_LOGIN = 10;
    private static Integer REQUEST_ID_SILENT_LOGIN_FB = 11;
    
    /**
     * Bitmap used for caching the built home layout blurred and used for search
     * layout.
     */
    public static BitmapDrawable bitmapDrawableHomeBlurred;
    /**
     * Custom-ad fragments created in inflateHomeCategories; setupHomeAdsFragment notifies each one
     * when ad checksums arrive.
     */
    private List<HomeAddFragment> homeAds;
    public static final Integer REQUEST_ID_GET_PLAYLISTS = 12;
    public static final Integer REQUEST_ID_STARTUP_OPERATION = 1;

    /** Constructor. */
    public HomeActivity() {
        super(R.layout.home_layout, true, true);
    }
    
    @Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A pending redraw is acted on only after the extended ad windows request has
			// succeeded. The flag is cleared after the restart call, and the early return skips
			// the cache check and the badge update.
			if (needToRedraw && GetAllExtendedWindows.isReqSucceeded) {
				Logger.instance().v("MazikaTest", "need to redraw restart" , false);
				Utilities.restartActivity(this);
				needToRedraw = false;
				return;
			}

			// Logs a banner-displayed event whose description is the banner image URL.
			String eventDesc =  ImageFetcher.getBannerImageUrl(HomeAddFragment.getImageBannerUrl(), null);
			LogManager.logEvent("BANNER_DISPLAYED", null, eventDesc);
			CategoryCollection collection;
			File cachFile = Engine.DataFolder.COLLECTION_CACH;
			// Reloads the cached home collection only to decide whether the screen has any data to
			// show.
			collection = (CategoryCollection) CachingManager.getInstance().loadCollection(
					new CollectionCachingInfo(
							CategoryCollection.class, new HomeCollectionInfo()));
			Logger.instance().v(TAG, "On Resume- Exists? " + cachFile.exists() + " Length: "
							+ cachFile.length() + " isUiInitialized? "
							+ isUiInitialized
							+ " Files: " + cachFile.listFiles().length 
							+ " coll? "
							+( collection != null ? collection
									.getCategoryList() : "Null categories") ,
					false);

			// An empty cache folder or a missing or empty category list means the screen has
			// nothing to show, so init is rerun. It is posted to the handler so it runs on the
			// main thread after onResume returns.
			if (cachFile.listFiles().length == 0 || collection == null
					|| collection.getCategoryList() == null || collection.getCategoryList().size() == 0) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						init();
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		SEARCH_OPENED = false;
		// The unread badge is visible only for a count above zero, but its text is set either way;
		// for example, 3 shows "3" and 0 hides the badge.
		if (UserManager.getInstance().getNumberOfUnreadNotifications() > 0) {
            textViewHomeNotificationsUnreadNumber.setVisibility(View.VISIBLE);
        } else {
            textViewHomeNotificationsUnreadNumber.setVisibility(View.GONE);
        }
        textViewHomeNotificationsUnreadNumber.setText(Integer.toString(UserManager.getInstance().getNumberOfUnreadNotifications()));
	}
	
	@Override
    protected void doOnCreate(Bundle savedInstanceState) {
		
		Logger.instance().v("DEBUGGING", "ONCREATE() - HomeActivity: ", false);
		// When the app client has changed, the activity restarts instead of building the screen;
		// none of the view fields are looked up in that case.
		if(UiEngine.isAPPClientChanged())
			restartActivity();
		else{
		getWindow().setBackgroundDrawable(AppsConfig.getHomeBg(this));
		handler = new Handler();
        mTextViewTryAgian = (TextView) findViewById(R.id.homePageEmptyDataReload);
        imageViewHomeFormMenu = (ImageView) findViewById(R.id.imageViewHomeFormMenu);
        imageViewHomeSearch = (ImageView) findViewById(R.id.imageViewHomeSearch);
        imageViewHomeHome = (ImageView) findViewById(R.id.imageViewHomeHome);
        relativeLayoutHomeFormHelper = (RelativeLayout) findViewById(R.id.relativeLayoutHomeFormHelper);
        relativeLayoutHomeFormMainContent = (RelativeLayout) findViewById(R.id.relativeLayoutHomeFormMainContent);
        textViewHomeNotificationsUnreadNumber = (TextView) findViewById(R.id.textViewHomeNotificationsUnreadNumber);
        textViewHomeNotificationsUnreadNumber.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);
        // init needs every view field above to be assigned, because it sets listeners and fonts on
        // them.
        init();
        launchGetAdsOperationIfNeeded();
		}
    }

	private void init() {
		Logger.instance().v("HomeActivity", "iNit? " + "Initlized",
				false);
		// Only read by the log line in onResume.
		isUiInitialized = true;
		if (UserManager.getInstance().getNumberOfUnreadNotifications() > 0) {
            textViewHomeNotificationsUnreadNumber.setVisibility(View.VISIBLE);
        } else {
            textViewHomeNotificationsUnreadNumber.setVisibility(View.GONE);
        }

        textViewHomeNotificationsUnreadNumber.setText(Integer.toString(UserManager.getInstance().getNumberOfUnreadNotifications()));
        // A fresh map and ad list on each call, so fragments from an earlier build no longer
        // receive download or ad results.
        categoryFragmentMap = new HashMap<CategoryInfo, CategoryFragment>();
        FontUtils.setCustomFont(relativeLayoutHomeFormHelper, UiEngine.Fonts.SourceSansProRegular);
        homeAds = new ArrayList<HomeAddFragment>();
        // The help overlay appears once: the first time it is shown, and the opened flag is saved
        // so later launches hide it.
        GuideScreens guideScreens = UserManager.getInstance().loadHelpInfo();
        if(!guideScreens.isHomeGuideOpened()){
        	relativeLayoutHomeFormHelper.setVisibility(View.VISIBLE);
			guideScreens.setHomeGuideOpened(true);
			UserManager.getInstance().saveHelpInfo(guideScreens);
        }
        else
        	relativeLayoutHomeFormHelper.setVisibility(View.GONE);
        configureOnClickListeners();
        // Passing true means an empty cache starts the startup operation instead of showing the
        // retry text.
        completeScreenConstruction(true);
        
        // The social feed is refreshed only for accounts connected to Facebook.
        if (UserManager.getInstance().getUserAccount() != null && UserManager.getInstance().getUserAccount().getIsFacebookConnected()) {
        	UserManager.getInstance().updateRecentSocialFeed(this);
        }
        // handleRequestFinished keeps this request's completion away from the base handler, and
        // nothing else in this activity reacts to it.
        ListPlaylistOperation operation = new ListPlaylistOperation(REQUEST_ID_GET_PLAYLISTS, false, this);
        operation.execute(new Void[0]);
        // If the startup operation launched by the splash screen is still running, this activity
        // subscribes to it. handleRequestFinished then sees it finish and can do the silent login
        // or show the restart dialog.
        MazikaBaseOperation startUpOperation = (MazikaBaseOperation) MazikaBaseOperation.getActiveOperationByRequestId(SplashActivity.REQUEST_ID_START_UP_OPERATION);
        if (startUpOperation != null) {
        	startUpOperation.addRequsetObserver(this);
        }
	}

    
    /**
     * Loads the cached categories and either builds the screen or recovers when they are empty.
     * The flag stops a retry loop. The first call passes true, so an empty cache starts
     * AppStartupOperation. When that operation succeeds, handleRequestFinished calls back here
     * with false, so a cache that is still empty shows the retry text instead of starting another
     * operation.
     */
    private void completeScreenConstruction(boolean isLoadCategoriesWhenEmpty) {
        try {
            homeCategories = (CategoryCollection) CachingManager.getInstance().loadCollection(new CollectionCachingInfo(CategoryCollection.class, new HomeCollectionInfo()));
        } catch (Exception ne) {
            ne.printStackTrace();
            LogManager.error(
                    LogMessage.create("unexpected error while completeScreenConstruction for HomeActivity"), ne);
        } finally{
	        // The finally block runs even when loading throws. homeCategories then keeps its
	        // previous value, which is null on the first call, so the empty-cache branch is taken.
	        if (homeCategories != null && homeCategories.getCategoryList() != null && homeCategories.getCategoryList().size() > 0) {
	        	 mTextViewTryAgian.setVisibility(View.GONE);
	            inflateHomeCategories();
	            loadHomeCategoryData();
	        } else {
	        	if (isLoadCategoriesWhenEmpty) {
	        		AppStartupOperation appStartupOperation = (AppStartupOperation)
	    					new AppStartupOperation(REQUEST_ID_STARTUP_OPERATION, true, this)
	    					.addRequsetObserver(this);
	    			appStartupOperation.execute(new Void[0]);
	        	} else {
	        		mTextViewTryAgian.setVisibility(View.VISIBLE);
	        	}
	        }
        }
    }

    /**
     * Starts one download per category, in list order; loadHomeCategoriesData skips browse
     * categories.
     */
    private void loadHomeCategoryData() {
        for (int i = 0; i < homeCategories.getCategoryList().size(); i++) {
            CategoryInfo catInfo = homeCategories.getCategoryList().get(i);
            loadHomeCategoriesData(catInfo);
        }
    }

	/**
	 * Browse categories get no fragment in inflateHomeCategories, so they are not downloaded. An
	 * existing fragment is put into its loading state before the request starts.
	 */
	private void loadHomeCategoriesData(CategoryInfo catInfo) {
		if (catInfo.getItemsType() != CategoryInfo.ItemType.BROWSE) {
		    if (categoryFragmentMap.containsKey(catInfo)) {
		        CategoryFragment categoryFragment = categoryFragmentMap.get(catInfo);
		        categoryFragment.onLoaidngContent();
		    }
		    CollectionCachingInfo categoryCachInfo = new CollectionCachingInfo(catInfo.getItemsCollectionClass(), catInfo, 24);
		    // The CategoryInfo itself travels as the request id, which is how
		    // handleRequestFinished matches the result to categoryFragmentMap.
		    DownloadCollectionOperation op = new DownloadCollectionOperation(catInfo, HomeActivity.this, categoryCachInfo);
		    op.addRequsetObserver(HomeActivity.this);
		    // On API 11 and later, plain AsyncTask.execute runs tasks one after another, so the
		    // thread pool executor is used to download the categories in parallel.
		    if(Build.VERSION.SDK_INT >= 11){
		    	op.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		    }else{
		    	op.execute(new Void[0]);
		    }
		}
	}

    
    /**
     * Rebuilds the category list from scratch. It clears the container's views and removes every
     * old category and ad fragment in one transaction, then adds new fragments one transaction at
     * a time.
     */
    private void inflateHomeCategories() {
        List<CategoryInfo> homeCatgoriesInfoList = homeCategories.getCategoryList();
        LinearLayout contentContainer = (LinearLayout) findViewById(R.id.linearLayoutHomeFormHomePageCategoriesContents);
        contentContainer.removeAllViews();
        FragmentManager fm = getSupportFragmentManager();
	    List<Fragment> fragments = getSupportFragmentManager().getFragments();
	    FragmentTransaction fragmenTransaction = fm.beginTransaction();
	    for (Fragment fragment : fragments) {
	        if (fragment instanceof CategoryFragment || fragment instanceof HomeAddFragment) {
	            fragmenTransaction.remove(fragment);
	        }
	    }
	    fragmenTransaction.commit();

        for (int i = 0; i < homeCatgoriesInfoList.size(); i++) {
        // With Google or banner ads, or a banner URL set, a single HomeAddFragment is added at i
        // == 1, before the second category's fragment. For categories A, B, C the order is A, ad,
        // B, C. Otherwise each position may get its own custom ad window placed above that
        // category.
        if (UiEngine.getSystemConfiguration().getAdsType() != null && (UiEngine.getSystemConfiguration().getAdsType().equals(Configuration.AdsType.GOOGLE_ADS)
        		|| UiEngine.getSystemConfiguration().getAdsType().equals(Configuration.AdsType.BANNER) || !Utilities.isNullString(HomeAddFragment.getImageBannerUrl()))) {
	       		if(i == 1){
	       			fragmenTransaction = fm.beginTransaction();
	        		fragmenTransaction.add(R.id.linearLayoutHomeFormHomePageCategoriesContents,
	                        new HomeAddFragment());
	                fragmenTransaction.commit();
	        	}
		    } else {
	            final MazAdsExtendedWindowDTO mazAd = getMazikaAd(i);
	            if (mazAd != null) {
	                // The request id is built from the screen and the position, and starts with
	                // the HOME_CATEGORIES name, which is how handleRequestFinished recognises ad
	                // results.
	                String requestId = AdsManager.getAdsCheckSumMapKey(MazAdApplicableScreensEnum.HOME_CATEGORIES, i);
	                List<MazAdDTO> alreadyDisplayedadsCheckSums = AdsManager.getInstance().getAdsCheckSumMap().get(requestId);
	                List<String> checksums = AdsManager.getInstance().getAdsCheckSumList(alreadyDisplayedadsCheckSums);
	                // Ads are fetched only when no checksums are stored under this key. The
	                // fragment is added either way and is notified later through
	                // setupHomeAdsFragment.
	                if (checksums == null) {
	                    GetAdForSpecificWindowConstrained operation = new GetAdForSpecificWindowConstrained(requestId, false, this,
	                            MazAdApplicableScreensEnum.HOME_CATEGORIES, mazAd.getId(), null, null);
	                    operation.addRequsetObserver(this);
	                    operation.execute(new Void[0]);
	                }
	                HomeAddFragment fr = new HomeAddFragment(mazAd, i);
	                homeAds.add(fr);
	                fragmenTransaction = fm.beginTransaction();
	                fragmenTransaction.add(R.id.linearLayoutHomeFormHomePageCategoriesContents,
	                        fr);
	                fragmenTransaction.commit();
	            }
	        }
            //Transation need to be created for every fragment needed to be added.
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            if (homeCatgoriesInfoList.get(i).getItemsType() != CategoryInfo.ItemType.BROWSE) {
                String categoryName = homeCatgoriesInfoList.get(i).getName();
                // Only the first category gets a top inset equal to the upper layer height; every
                // other category gets 0.
                CategoryFragment topCategoryFragment = CategoryFragment.newCategoryFragment(categoryName,
                        i == 0 ? (int) getResources().getDimension(R.dimen.home_upper_layer_height) : 0, getImageFetcher());
                fragmentTransaction.add(R.id.linearLayoutHomeFormHomePageCategoriesContents,
                        topCategoryFragment);
                fragmentTransaction.commit();
                // Registering the fragment here lets the later download result and the reload
                // button reach it.
                categoryFragmentMap.put(homeCatgoriesInfoList.get(i), topCategoryFragment);
            }
        }
    }

    /**
     * Returns the Mazika ad configured for the given home position, or null
     * when there is none.
     * */
    private MazAdsExtendedWindowDTO getMazikaAd(int position) {
        HashMap<Integer, MazAdsExtendedWindowDTO> homeAdsKeySet = AdsManager.getInstance().getHomeAdsMap();
        Logger.instance().v("Home-Ads", "Map: " + homeAdsKeySet, false);
        return homeAdsKeySet.containsKey(position) ? homeAdsKeySet.get(position) : null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retVal = false;
        // The hardware menu key opens the menu and is consumed; every other key goes to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openMenu();
            retVal = true;
        } else {
            retVal = super.onKeyUp(keyCode, event);
        }
        return retVal;
    }
    
    private void configureOnClickListeners() {
        mTextViewTryAgian.setOnClickListener(this);
        relativeLayoutHomeFormHelper.setOnClickListener(this);
        imageViewHomeFormMenu.setOnClickListener(this);
        imageViewHomeSearch.setOnClickListener(this);
        imageViewHomeHome.setOnClickListener(this);
    }
    

    /** Open the search activity using an animated sliding of the layout from left to right. */
    private void openSearch() {
        // The lock together with the flag keeps rapid repeated taps from starting search more than
        // once before onResume clears the flag.
        synchronized (this) {
            if (!SEARCH_OPENED) {

                View vMain = relativeLayoutHomeFormMainContent;
                vMain.setDrawingCacheEnabled(true);
                Bitmap cacheBitmap = vMain.getDrawingCache();

                if (cacheBitmap != null) {
                    // The snapshot is shrunk by 16 in each dimension before a blur with radius 3,
                    // which keeps the blur cheap. For example, 1080x1920 becomes 67x120 through
                    // integer division.
                    cacheBitmap = Bitmap.createScaledBitmap(cacheBitmap, cacheBitmap.getWidth() / 16,
                            cacheBitmap.getHeight() / 16, true);
                    cacheBitmap = BlurImage.fastblur(this, cacheBitmap, 3);
                }
                // Falls back to the app background when the drawing cache could not be produced.
                if (cacheBitmap == null) {
                    cacheBitmap = UiEngine.Bitmaps.APP_BACKGROUND;
                }
                bitmapDrawableHomeBlurred = new BitmapDrawable(cacheBitmap);

                Intent intent = new Intent(this, SearchActivity.class);
                // Reuse an existing search activity instead of stacking a new one on top of it
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                SEARCH_OPENED = true;
                startActivity(intent);
                overridePendingTransition(R.anim.activity_sliding_enter_from_left, R.anim.no_change);
            }
        }
    }
    

    /**Call when we are notified by {@link BaseOperation} when it finish the process.
     * We check the instance of the result based on the request id and and set to the relative fields with the result*/
    @Override
    public void handleRequestFinished(Object requestId, Throwable error, Object resulObject) {
        // Results that arrive while the activity is finishing or destroyed are ignored.
        if (!(isFinishing() || isActivityDestroyed())) {
        	// Failed ad requests are dropped without a retry. A successful result is stored under
        	// its request key, and then every custom-ad fragment is notified.
        	if (requestId instanceof String && ((String) requestId).startsWith(MazAdApplicableScreensEnum.HOME_CATEGORIES.toString())) {
	            if (error != null) {
	                return;
	            } else {
	                AdsManager.getInstance().getAdsCheckSumMap().put((String) requestId, (List<MazAdDTO>) resulObject);
	                setupHomeAdsFragment();
	            }
	        }
        	
        	// A successful silent login, by email or by Facebook, refreshes the visibility of the
        	// premium bundles.
        	if (requestId == REQUEST_ID_SILENT_LOGIN || requestId == REQUEST_ID_SILENT_LOGIN_FB) {
        		if (error == null) {
        			handlePreminumBundlesVisibility();
        		}
        	}

        	// The base class handles every result except the playlist request and the category
        	// downloads.
        	if (requestId != REQUEST_ID_GET_PLAYLISTS && !(requestId instanceof CategoryInfo)) {
        		super.handleRequestFinished(requestId, error, resulObject);
        	}
	        
	        // A category download result is delivered only if its fragment was registered. Content
	        // is set only when the media player service is available; a failure puts the fragment
	        // into its retry state.
	        if (requestId instanceof CategoryInfo && !isFinishing()) {
	            if (categoryFragmentMap.containsKey(requestId)) {
	                CategoryFragment categoryFragement = categoryFragmentMap.get(requestId);
	                if (error == null) {
	                    if (categoryFragement != null && getMediaPlayerService() != null) {
	                        categoryFragement.setItemsCollection((Collection) resulObject, getMediaPlayerService());
	                    }
	                } else {
	                    //create retry button
	                    categoryFragement.onFailingGetContent((CategoryInfo) requestId, this);
	                }
	            }
	        } else if (requestId == REQUEST_ID_STARTUP_OPERATION) {
	        	// A successful startup operation rebuilds the screen with retrying turned off; an
	        	// error leaves the screen as it is.
	        	if (error == null) {
		        	completeScreenConstruction(false);
	        	}
	        } else if (requestId.equals(SplashActivity.REQUEST_ID_START_UP_OPERATION)) {
	        	// Because && binds tighter than ||, this reads as: authenticated AND (terms need
	        	// no acceptance OR (no premium package AND premium service enabled)).
	        	if (UserManager.getInstance().isUserAuthenticated() && (!UserManager.getInstance().isNeedToAcceptTermsAndConditions()
                        || UserManager.getInstance().getUserAccount().getPremiumPackage() == null && UiEngine.getSystemConfiguration().isPremiumServiceEnabled())) {
                    doSilentLogin();
                }
	        	// A client change reported at startup asks the user before restarting.
	        	if(UiEngine.isAPPClientChanged())
					createRestartDialog();
	        }
		}
    }
    
    /**
     * Repeats the stored login without user input. An email account authenticates again with its
     * saved credentials, and a Facebook account reopens the active session with this activity as
     * its callback. A missing user or any other login type does nothing.
     */
    private void doSilentLogin()
    {
    	User user = UserManager.getInstance().getUserAccount();
    	if(user != null && user.getLoginType() == AuthenticateUserOperation.AuthenticationMethod.SIGN_IN)
    	{
        AuthenticateUserOperation operation = new AuthenticateUserOperation(REQUEST_ID_SILENT_LOGIN,
        		user.getEmail(),
        		user.getPassword(), HomeActivity.this, false);
        operation.addRequsetObserver(HomeActivity.this);
        operation.execute(new Void[0]);
    	}
    	else if (user != null && user.getLoginType() == AuthenticateUserOperation.AuthenticationMethod.SIGN_IN_FACEBOOK) {
    		Session.openActiveSession(this, true, this);
		}
    }

    /**
     * Base-class hooks: this screen has a help overlay, and showing it only makes the helper
     * layout visible.
     */
    protected boolean hasHelpScreen() {
        return true;
    }

    protected void showHelpScreen() {
        relativeLayoutHomeFormHelper.setVisibility(View.VISIBLE);
    }
    

    /**
     * Turns off the image fetcher's in-memory cache for this screen.
     */
    protected boolean isImageFetcherMemoryCachEnabled() {
        return false;
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drawables of the main container are unbound after the base cleanup.
        unbindDrawables(findViewById(R.id.layoutMainContainerHome));
    }
    

    public void onClick(View view) {
        switch (view.getId()) {
            // The reload button inside a failed category fragment carries that category's
            // CategoryInfo as its tag, so only that one download is retried.
            case R.id.textViewReloadCategoryFragment:
                CategoryInfo info = (CategoryInfo) view.getTag();
                loadHomeCategoriesData(info);
                break;
            case R.id.imageViewHomeFormMenu:
                openMenu();
                break;
            case R.id.imageViewHomeHome:
            	VodafoneInEgManager.openVodafoneInApp(this);
            	break;
            case R.id.imageViewHomeSearch:
                openSearch();
                break;
            case R.id.homePageEmptyDataReload:
            	// The empty-screen retry starts the startup operation again; its result reaches
            	// handleRequestFinished, which rebuilds the screen on success.
            	AppStartupOperation appStartupOperation = (AppStartupOperation)
    					new AppStartupOperation(REQUEST_ID_STARTUP_OPERATION, true, this)
    					.addRequsetObserver(this);
    			appStartupOperation.execute(new Void[0]);
            	break;
            case R.id.relativeLayoutHomeFormHelper:
                // Tapping the help overlay dismisses it.
                relativeLayoutHomeFormHelper.setVisibility(View.GONE);
                break;
        }

    }
    
    /**
     * Every custom-ad fragment is notified, whichever position's checksums just arrived.
     */
    void setupHomeAdsFragment() {
        for (HomeAddFragment fragment : homeAds) {
            fragment.onAdsRecieved();
        }
    }
    
    /**Show a popup dialog when the configuration has been changed.*/
	void createRestartDialog() {
	    // The dialog has only a positive button, and pressing it restarts the activity.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    builder.setMessage(R.string.configuration_changed)
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	restartActivity();
	            }
	        });
	    AlertDialog restartAlertDialog = builder.create();
	    restartAlertDialog.show();
	}
	
	
	private void restartActivity() {
		Logger.instance().v("Homeactivity", "Home restarted", false);
		Logger.instance().v("DEBUGGING", "HomeActivity - RestartActivity: ", false);
		// The flag is cleared first so the restarted doOnCreate builds the screen instead of
		// restarting again. The app bitmaps are recycled and UiEngine is initialized again before
		// the restart.
		UiEngine.setAPPClientChanged(false);
		UiEngine.recycleAppBitmaps();
		UiEngine.initialize(this);
		Utilities.restartActivity(this);
	}

	@Override
	public void call(Session session, SessionState state,
			Exception exception) {
		// Once the session is open, the callback is removed so the token is sent only once, and
		// the user is authenticated with the Facebook access token.
		if (session.isOpened()) {
			Session.getActiveSession().removeCallback(this);
			AuthenticateUserOperation operation = new AuthenticateUserOperation(REQUEST_ID_SILENT_LOGIN_FB,
					session.getAccessToken(), HomeActivity.this, false);
			operation.addRequsetObserver(this);
			operation.execute(new Void[0]);
			
		} else if (state == SessionState.CLOSED_LOGIN_FAILED && !(exception instanceof FacebookOperationCanceledException)) {
			Session.getActiveSession().removeCallback(this);
			if (Utilities.isConnected(this)) {
				Toast.makeText(this, exception.getLocalizedMessage() != null? exception.getLocalizedMessage() : getString(R.string.login_options_facebook_login_failed), Toast.LENGTH_SHORT).show();
    		} else {
    			Toast.makeText(this, getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT).show();
    		}
		}
	}
	private void launchGetAdsOperationIfNeeded() {
		// Runs only when no extended ad windows are held and no earlier request for them has
		// succeeded; needToRedraw then makes onResume rebuild the screen later.
		if (AdsManager.getInstance().getAdsExtendedWindowDTOList().size() <= 0 && !GetAllExtendedWindows.isReqSucceeded) {
            Logger.instance().v("MazikaTest", "need to redraw" , false);
			needToRedraw = true;
			// An active operation with the same id is reused, so a second one is not started.
			GetAllExtendedWindows operation = (GetAllExtendedWindows) BaseOperation.getActiveOperationByRequestId("REQUEST_ID_GET_EXTENDED_ADS");
			 if (operation == null) {
				 //Mazika custom ads
				 GetAllExtendedWindows getExtendedAdsOp = new GetAllExtendedWindows("REQUEST_ID_GET_EXTENDED_ADS", false, HomeActivity.this);
				 getExtendedAdsOp.execute(new Void[0]);
			 }
			 // Base windows are checked only inside this branch, so they are fetched only while
			 // the extended windows are also missing. No observer is added to either operation
			 // here.
			 if (AdsManager.getInstance().getAdsBaseWindowDTOList().size() <= 0 && !GetAllBaseWindows.isReqSucceeded) {
				 GetAllBaseWindows operationBase = (GetAllBaseWindows) BaseOperation.getActiveOperationByRequestId("REQUEST_ID_GET_BASE_ADS");
				 if (operationBase == null) {
					// Mazika custom ads
					 GetAllBaseWindows getBaseAdsOp = new GetAllBaseWindows("REQUEST_ID_GET_BASE_ADS", false, HomeActivity.this);
					 getBaseAdsOp.execute(new Void[0]);
				 }
			 }
		}
	}
}
