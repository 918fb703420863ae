/*
 * Splash screen that validates a mobile operator bundle handed to the app, then runs a fixed timer
 * alongside a background startup operation before leaving for the home screen. doOnCreate reads
 * the bundle from the launch intent or from another package's shared preferences. If the bundle is
 * missing, on the wrong package or inactive, it stops with a dialog; otherwise it starts both the
 * timer and AppStartupOperation. The timer opens the main page if startup is done or a cached
 * configuration suffices; otherwise the startup reply opens it once the timer has fired.
 * openMainPage either opens HomeActivity or starts a carrier login whose reply calls it again.
 */
package com.dalrodor.mazika.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.AppStartupOperation;
import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.backend.AuthenticateUserOperation;
import com.dalrodor.mazika.android.controller.backend.vodafonein.AuthenticateVodafoneInOperation;
import com.dalrodor.mazika.android.controller.backend.vodafonein.LoggingVodafoneInOperation;
import com.dalrodor.mazika.android.controller.managers.CachingManager;
import com.dalrodor.mazika.android.controller.managers.NotificationViewManager;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.controller.managers.VodafoneInEgManager;
import com.dalrodor.mazika.android.model.Configuration;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.vodafone.VodaPackage;
import com.dalrodor.mazika.android.model.vodafone.VodaPackageState;
import com.dalrodor.mazika.android.model.vodafone.VodaTerrifType;
import com.dalrodor.mazika.android.model.vodafone.VodafoneBundle;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.Map;

import net.cysalix.android.common.helper.ErrorDialog;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

public class SplashActivity extends MazikaBaseActivity implements Session.StatusCallback {

	/**
	 * Delay in milliseconds before the timer in doOnCreate checks whether the main page can open.
	 */
	public static int SPLASH_TIME_OUT = 3000;
	/**
	 * Boxed ids compared by reference in handleRequestFinished against these same static instances
	 * passed to the operations.
	 */
	private static Integer REQUEST_ID_SILENT_LOGIN = 10;
	private static Integer REQUEST_ID_SILENT_LOGIN_FB = 11;
	private static Integer REQUEST_ID_VODAFONEIN_LOGIN = 12;
	public static String REQUEST_ID_START_UP_OPERATION = "REQUEST_ID_START_UP_OPERATION";

	/**
	 * Static flag: false after onResume, true after onPause, and read through isFinished().
	 */
	private static boolean isFinished = false;
	
	private ImageView imageViewLogo;

	private BitmapDrawable bitmapDrawableBG;
	/**
	 * Set once AppStartupOperation succeeds, and read through isReadyToOpenHome.
	 */
	private Boolean readToOpenMainPage = false;
	/**
	 * Set when the timer fires. The startup reply checks it to decide whether to open the main
	 * page itself.
	 */
	private Boolean splashScreenTimedOut = false;
	/**
	 * Once true, openMainPage does nothing, so this instance launches the next screen at most
	 * once.
	 */
	private Boolean isRedirected = false;
	private boolean isVodafoneLoginStarted = false;
	/**
	 * Shared link rewritten to the app's scheme from the launch URI, or empty when there is none.
	 */
	private String mazikaSchemeSharing = "";
	/**
	 * Raw bundle text sent by sendVFLogs, with a marker prefix when it came from shared
	 * preferences.
	 */
	private String bundleToLog = "";
	
	/**
	 * Cleared by the bundle checks. The dialog callback reads it to decide whether to leave for
	 * the operator app.
	 */
	boolean isContinue = true;

	public SplashActivity() {
		super(R.layout.splash, false);
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		Utilities.printHashKey();
		imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
		
		setScreenBGAndLogo();
		
		// Must run before the checks below, because it stores the parsed bundle on the manager
		// that the next line reads.
		readVodafoneBundle();
		VodafoneBundle vodafoneBundle = VodafoneInEgManager.getInstance().getVodafoneBundle();
		
		isContinue = true;
		String errorMsgVodafone = "";
		// Checks in order: missing bundle, wrong package, then no active bundle unless the tariff
		// is TERRIF_PAY_AS_GO. A grace state only shows a toast and lets startup continue.
		if (vodafoneBundle == null) {
			isContinue = false;
			errorMsgVodafone = "Can't read your bundle, please check IN and try again later.";
		}
		else if (vodafoneBundle.getVodaPackage() != VodaPackage.PACKAGE_YOUTH) {
			isContinue = false;
			errorMsgVodafone = "You're not on Youth, please check IN and try again later.";
		} else if (vodafoneBundle.getPackageState() == VodaPackageState.PACKAGE_STATE_NULL && 
				vodafoneBundle.getVodaTerrifType() != VodaTerrifType.TERRIF_PAY_AS_GO) {
			isContinue = false;
			errorMsgVodafone = "You don't have an active bundle now, please check IN and try again later.";
		} else if (vodafoneBundle.getPackageState() == VodaPackageState.PACKAGE_STATE_GRACE) {
			isContinue = true;
			Utilities.showToastMsg(this, getString(R.string.vodafone_grace_alert_msg), Toast.LENGTH_LONG);

		}
		
		// A message is set only when startup was stopped. Dismissing the dialog then opens the
		// operator app and finishes this screen.
		if (Utilities.isNullString(errorMsgVodafone) == false) {
			ErrorDialog.showMessageDialog(getString(R.string.attention), errorMsgVodafone, this, new Runnable() {
				
				@Override
				public void run() {
					if (isContinue == false) {
						VodafoneInEgManager.openVodafoneInApp(SplashActivity.this);
						SplashActivity.this.finish();
					}
				}
			});
		}
		
		if (isContinue) {
			// Resets per-launch login state before any startup request runs.
			AuthenticateUserOperation.isEnrichmentEmailSent = false;
			UserManager.resetSilentLogin();

			Utilities.printHashKey();

			readBundleFromSharedRedirection();
			
			// Run The Handler after SPLASH_TIME_OUT
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Marks the timeout, then opens the main page if startup is done. It also
					// opens early when a cached configuration with an ads type and a cached
					// browsing category id both exist.
					synchronized(splashScreenTimedOut) {
						splashScreenTimedOut = true;
						Configuration configuration = CachingManager.getInstance().loadConfiguration();
						String browsingCatID = CachingManager.getInstance().loadBrowsingId();
						if (!isReadyToOpenHome() && configuration != null && 
							configuration.getAdsType() != null && !Utilities.isNullString(browsingCatID)) {
							// The cached configuration is used only when none is loaded yet.
							if (UiEngine.getSystemConfiguration() == null) {
								UiEngine.setSystemConfiguration(configuration);
							}
							Engine.setRoboconBrowsingCatId(browsingCatID);
							openMainPage(false);
						} else if (isReadyToOpenHome()) {
							openMainPage(false);
						}
					}
				}
			}, SPLASH_TIME_OUT);
			
			// run Process in background
			AppStartupOperation operation = new AppStartupOperation(
					REQUEST_ID_START_UP_OPERATION, false, this);
			// The reply arrives in handleRequestFinished under REQUEST_ID_START_UP_OPERATION.
			operation.addRequsetObserver(this).execute();
		}
	}
	
	private void readBundleFromSharedRedirection() {
		Bundle bundle = getIntent().getExtras();
		Logger.instance().v("ONCREATE", "SplashActivity: Bundle: " + bundle, false);
		// Only a launch carrying both extras and a data URI is treated as a shared link.
		if (bundle != null && getIntent().getData() != null) {
	        for (String key : bundle.keySet()) {
	        	Object value = bundle.get(key);
	        	Logger.instance().v ("Splash-oncreate", "Bundle: Key: " + key + " Val:" + value,  false);
	        }
	        // map a shared web link to the app's own scheme
	        String targetURL = getIntent().getData().toString();
	        mazikaSchemeSharing = "";
	        if (Utilities.isNullString(targetURL) == false) {
		        if (targetURL.startsWith("http://media-site.example/ar/") == true) {
		        	mazikaSchemeSharing = targetURL.replaceAll("http://media-site.example/ar/", "mazika://");
		        } else if (targetURL.startsWith("http://media-site.example/en/") == true) {
		        	mazikaSchemeSharing = targetURL.replaceAll("http://media-site.example/en/", "mazika://");
		        }
	        }
	        Logger.instance().v ("Splash-oncreate", "Bundle-TargetURI: " + targetURL + " - Maz-Scheme: " + mazikaSchemeSharing,  false);
	    }

	}
	
	private void readVodafoneBundle () {
		ArrayList<VodafoneBundle> data = new ArrayList<VodafoneBundle>();
		String mazikaDataInfoObjectFromIntent = "";
		String mazikaDataInfoObjectFromSharedKeys = "";
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// The mazikaDataInfo intent extra takes priority; the other package's shared
				// preferences are the fallback.
				if (bundle.containsKey("mazikaDataInfo") && !Utilities.isNullString(bundle.getString("mazikaDataInfo"))) {
					mazikaDataInfoObjectFromIntent = bundle.getString("mazikaDataInfo");
				}
			}

			// Reads another installed package's preferences through its package context. If that
			// package is absent, the exception is printed and only the intent value is left.
			Context context1 = createPackageContext("vodafone.vis.youth", Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences testPrefs = context1.getSharedPreferences("mazzika_in", MODE_WORLD_READABLE);
			//read all data in shared preferences
			Map<String, ?> items = testPrefs.getAll();

			//loop through items
			for(String key : items.keySet()) {
				// Keys match ignoring case, and if several keys match, the last one seen wins.
				if (key.compareToIgnoreCase("mazikaDataInfo") == 0) {
					mazikaDataInfoObjectFromSharedKeys = items.get(key).toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Logger.instance().v("Read Values", "Intent: " + mazikaDataInfoObjectFromIntent + 
				" ,,,,,, SharedKeys: " + mazikaDataInfoObjectFromSharedKeys, false);
		// Uses the intent value when it is non-empty, otherwise the shared-preferences value,
		// which may itself be empty.
		String bundleValue = (!Utilities.isNullString(mazikaDataInfoObjectFromIntent) ? mazikaDataInfoObjectFromIntent : mazikaDataInfoObjectFromSharedKeys);
		
		// Affects only the logged copy: the prefix records that the value came from shared
		// preferences.
		if (Utilities.isNullString(mazikaDataInfoObjectFromIntent)) {
			mazikaDataInfoObjectFromIntent = "(NULLFromIntent)" + mazikaDataInfoObjectFromSharedKeys;
		}
		bundleToLog = mazikaDataInfoObjectFromIntent;
		
		if (bundleValue != null) {
			VodafoneBundle bundle = VodafoneInEgManager.getInstance().parseVodafoneBundle(bundleValue);
			
			VodafoneBundle lastSavedBundle = VodafoneInEgManager.getInstance().getLastSavedBundle();
			// When the mobile number differs from the last saved bundle's, ignoring case, the
			// current user is reset before the new bundle is stored.
			if (lastSavedBundle != null && bundle != null &&
				(lastSavedBundle.getMobileNumber().compareToIgnoreCase(bundle.getMobileNumber()) != 0)) {
				UserManager.getInstance().resetOnLogout(this);
			}
			VodafoneInEgManager.getInstance().setVodafoneBundle(bundle);
		}
	}
	
	/**
	 * set screen background and logo
	 */
	private void setScreenBGAndLogo() {
		BitmapDrawable bitmap = null;
		// Only the operator client gets its own splash art and logo. Any other client, or a null
		// one, falls back to the app background bitmap.
		if (Consts.getAPP_CLIENT() != null) {
			switch (Consts.getAPP_CLIENT()) {
			case CLIENT_VODAFONE_IN_EG:
				bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.splash_vodafone);
				imageViewLogo.setImageResource(R.drawable.splash_logo_vodafone_in_eg);
				break;
			default:
				break;
			}
		}
		
		if (bitmap == null) {
			bitmap = new BitmapDrawable(getResources(), UiEngine.Bitmaps.APP_BACKGROUND);
		}
		getWindow().setBackgroundDrawable(bitmap);
	}

	@Override
	public void handleRequestFinished(Object requestId, Throwable error,
			Object resulObject) {
		Logger.instance().v("Splash-Req-Finished", "ID: " + requestId + " Err: " + error + " Res: "+ resulObject, false);
		
		// On startup success, open at once if the timer already fired; otherwise set the flag so
		// the timer opens the page.
		if (error == null && 
			requestId.equals(REQUEST_ID_START_UP_OPERATION)) {
			synchronized(splashScreenTimedOut) {
				if (splashScreenTimedOut) {
					openMainPage(false);
				}
				readToOpenMainPage = true;
			}
		} else if (requestId == REQUEST_ID_VODAFONEIN_LOGIN && error == null) {
			openMainPage(true);
		} else if ((requestId != REQUEST_ID_SILENT_LOGIN_FB && requestId != REQUEST_ID_SILENT_LOGIN)
				|| error == null) {
			handleRequestFinished(0, error, resulObject, new Runnable() {
				
				@Override
				public void run() {
					SplashActivity.this.finish();
				}
			});
		} else {
			// A failed silent login, plain or social, clears the active Facebook session token.
			Session session = Session.getActiveSession();
			if (session != null) {
				session.closeAndClearTokenInformation();
			}
		}
	}
	
	private void sendVFLogs () {
		// No observer is added, so the reply of this logging request is not handled here.
		LoggingVodafoneInOperation operation = new LoggingVodafoneInOperation(bundleToLog, 177, false, this);
		operation.execute();
	}
	
	private void openMainPage(boolean isFromUserAuth) {
		if (isRedirected == false) {
			Intent i = null;
			boolean isOpenHome = false;
			// Proceeds when the user is authenticated and either needs no terms acceptance or has
			// no premium package while premium service is enabled. Otherwise it starts the carrier
			// login, at most once.
			if (UserManager.getInstance().isUserAuthenticated() && 
					(UserManager.getInstance().isNeedToAcceptTermsAndConditions() == false ||
					(UserManager.getInstance().getUserAccount().getPremiumPackage() == null &&
							UiEngine.getSystemConfiguration().isPremiumServiceEnabled()))) {
				// While PaymentActivity has focus, no intent is built, but the screen is still
				// marked redirected and finished.
				if (!PaymentActivity.isActivityFocused) {
					Logger.instance().v ("DEBUGGING", "Splash - openMain(): PaymentActivity.isActivityFocused? " + PaymentActivity.isActivityFocused,  false);
					// Only after a fresh login can the user be sent to subscribe. If
					// handleShouldSubscribe returns true, this screen just finishes.
					if (isFromUserAuth && UserManager.getInstance().handleShouldSubscribe(this)) {
						isRedirected = true;
						sendVFLogs();
						finish();
						return;
					} else {
						UserManager.getInstance().doSilentLogin(this);
						i = new Intent(this, HomeActivity.class);
						isOpenHome = true;
					}
				}
				isRedirected = true;
				if (i != null) {
					sendVFLogs();
					startActivity(i);
					// A pending shared link is handed to the notification manager only when home
					// is opened.
					if (Utilities.isNullString(mazikaSchemeSharing) == false && isOpenHome == true) {
						NotificationViewManager.getInstance().handleNotificationClick(this, mazikaSchemeSharing);
					}
				}
				finish();
			} else if (!isVodafoneLoginStarted) {
				// The flag is set before the request, so a second call while it is pending starts
				// no new login.
				isVodafoneLoginStarted = true;
				//vodafone user detected
				AuthenticateVodafoneInOperation operation = new AuthenticateVodafoneInOperation(
						VodafoneInEgManager.getInstance().getVodafoneUserName(), 
						VodafoneInEgManager.getInstance().getVodafoneUserPassword(), 
						VodafoneInEgManager.getInstance().getDetectedVodafoneTelephone(), 
						REQUEST_ID_VODAFONEIN_LOGIN, true, this);
				operation.addRequsetObserver(this).execute();
			}
		}
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// Once the Facebook session opens, stop listening and authenticate with its access token
		// as a silent social login.
		if (session.isOpened()) {
			Session.getActiveSession().removeCallback(this);
			AuthenticateUserOperation authenticateUserOperation = new AuthenticateUserOperation(
					REQUEST_ID_SILENT_LOGIN_FB, session.getAccessToken(), this, false);
			authenticateUserOperation.addRequsetObserver(this).execute();
		} else if (state == SessionState.CLOSED_LOGIN_FAILED
				&& !(exception instanceof FacebookOperationCanceledException)) {
			Session.getActiveSession().removeCallback(this);
			if (Utilities.isConnected(this)) {
				Toast.makeText(
						this,
						exception.getLocalizedMessage() != null ? exception
								.getLocalizedMessage()
								: getString(R.string.login_options_facebook_login_failed),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.no_network_connection_toast,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private boolean isReadyToOpenHome() {
		return readToOpenMainPage;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmapDrawableBG != null) {
			bitmapDrawableBG.setCallback(null);
		}
		// Clears the logo image and background so their drawables are released with the layout.
		imageViewLogo.setImageResource(0);
		imageViewLogo.setBackgroundResource(0);
		bitmapDrawableBG = null;
		unbindDrawables(findViewById(R.id.layoutMainContainerSplash));
	}

	/**
	 * True from this activity's onPause until its next onResume; the flag is static, so all
	 * instances share it.
	 */
	public static boolean isFinished() {
		return isFinished;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFinished = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isFinished = true;
	}
}
