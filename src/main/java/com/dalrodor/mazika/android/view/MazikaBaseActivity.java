/*
 * Base class for the app's screens: it builds each screen's window, image loader and optional
 * side-menu drawer, then hands the rest of creation to subclasses through doOnCreate. When
 * side-menu support is on, the subclass layout is inflated into a shared drawer layout, and a menu
 * fragment plus click handlers are wired to navigation, premium, downloads and logout flows. While
 * started, the activity observes the shared PlayerManager and swaps a floating player icon between
 * an idle icon and the current album cover. It also shows dialogs for backend request results and
 * starts silent login and app-startup operations at most once, as guarded by static flags.
 */
package com.dalrodor.mazika.android.view;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talravia.mazika.android.GcmMessageHandler;
import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.AppStartupOperation;
import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.apps.AppManager;
import com.dalrodor.mazika.android.controller.backend.LogoutOperation;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.controller.managers.VodafoneInEgManager;
import com.dalrodor.mazika.android.controller.player.PlayerManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.vodafone.VodaTerrifType;
import com.dalrodor.mazika.android.view.component.CustomDrawerLayout;
import com.dalrodor.mazika.android.view.component.PlayerIconLayout;
import com.dalrodor.mazika.android.view.fragments.MenuFragment;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.s2c.android.bitmaploader.ImageCache;
import com.s2c.android.bitmaploader.ImageFetcher;

import net.cysalix.android.common.controller.backend.CTHttpError;
import net.cysalix.android.common.controller.backend.RequestHandler;
import net.cysalix.android.common.controller.backend.RequestObserver;
import net.cysalix.android.common.helper.ErrorDialog;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

public abstract class MazikaBaseActivity extends FragmentActivity implements
		RequestObserver, PlayerManager.PlayerObserver {

	/**
	 * Last activity that ran onCreate or onResume, shared across all screens; this class only ever
	 * assigns it, never clears it.
	 */
	public static MazikaBaseActivity topActivity = null;
	private CustomDrawerLayout menuDrawerLayout;
	private ImageView menuUserImageView;
	private RelativeLayout playerButtonImageLayout;
	LinearLayout linearLayoutMenuSubscription;
	private ImageFetcher mImageFetcher;
	private ImageView idlePlayerImageView, imageViewHomeFormArtistIcon;
	private boolean mIsDestroyed;
	/**
	 * Layout resource of the subclass, either set as the whole content view or inflated into the
	 * drawer's content area.
	 */
	private int mActivityLayout;
	/**
	 * Chooses between the drawer-based layout and a plain setContentView in onCreate.
	 */
	private boolean mAllowSideMenu;
	/**
	 * When false, the player icon is hidden and no player-icon observer is registered.
	 */
	private boolean mShowPlayerButton;
	/**
	 * Found only in the side-menu path, so it stays null for screens built without the drawer.
	 */
	private PlayerIconLayout mPlayerButtonRootViewLayout;

	/**
	 * Menu fragment inside the drawer; notified when the drawer opens or closes, and asked to
	 * refresh its subscription entry.
	 */
	MenuFragment fragmentMenu;

	public MazikaBaseActivity() {
	}

	/**
	 * Called from outside to show or hide the floating player icon; it relies on
	 * mPlayerButtonRootViewLayout having been found in the side-menu path.
	 */
	public void handlePlayerIconVisibility(boolean isMiniPlayerVisible) {
		if (isMiniPlayerVisible) {
			mPlayerButtonRootViewLayout.setVisibility(View.VISIBLE);
		} else {
			mPlayerButtonRootViewLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Defaults showPlayerButton to false, so the player icon is hidden.
	 */
	public MazikaBaseActivity(int layoutResID, boolean allowSideMenuSupport) {
		this(layoutResID, allowSideMenuSupport, false);
	}

	public MazikaBaseActivity(int layoutResID, boolean allowSideMenuSupport,
			boolean showPlayerButton) {
		mActivityLayout = layoutResID;
		mAllowSideMenu = allowSideMenuSupport;
		mShowPlayerButton = showPlayerButton;
	}

	/**
	 * Defaults to side-menu support on and the player icon off.
	 */
	public MazikaBaseActivity(int layoutResID) {
		this(layoutResID, true);
	}

	/**
	 * Request id passed to AppStartupOperation, so its result reaches handleRequestFinished with
	 * this id.
	 */
	private final static int REQUEST_ID_START_UP_OPERATION = 2910;

	/**
	 * Hook read once in onCreate when the image fetcher is built; subclasses override it to turn
	 * off the fetcher's memory cache.
	 */
	protected boolean isImageFetcherMemoryCachEnabled() {
		return true;
	}

	/**
	 * Final so every screen runs the same setup; subclasses put their own work in doOnCreate,
	 * which runs after the content view exists. Language is applied before super.onCreate so
	 * resources are resolved in the configured language. The theme is set and the no-title feature
	 * requested before any setContentView, because Android only accepts window features before
	 * content is added.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		Logger.instance().v(
				"Base-activity-" + this.getClass().getSimpleName(),
				"onCreate client > " + Consts.getAPP_CLIENT(), false);

		Engine.setApplicationLanguage(this,
				Engine.getAppConfiguration().getLanguage());

		super.onCreate(savedInstanceState);

		setTheme(AppManager.getClientTheme());
		UiEngine.initAppBitmaps(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The fetcher shares the disk cache folder from Engine and uses its cache params, with
		// only the memory-cache flag taken from the subclass hook.
		if (mImageFetcher == null) {
			mImageFetcher = new ImageFetcher(this,
					Engine.DataFolder.IMAGE_FETCHER_HTTP_CACHE);
			ImageCache.ImageCacheParams params = Engine.getCacheParams();
			params.memoryCacheEnabled = isImageFetcherMemoryCachEnabled();
			mImageFetcher.addImageCache(getSupportFragmentManager(), params);
		}
		if (mAllowSideMenu) {
			doOnAllowedSideMenu();
		} else {
			setContentView(mActivityLayout);
		}

		doOnCreate(savedInstanceState);
		
		FlurryAgent.onPageView();
		
		// Set last so topActivity only points at a screen whose setup has finished.
		topActivity = this;

	}

	/**
	 * Uses the shared base layout as the content view and inflates the subclass layout into its
	 * viewPageContent container, so every side-menu screen gets the same drawer, menu fragment and
	 * player icon.
	 */
	private void doOnAllowedSideMenu() {

		setContentView(R.layout.base_activity);

		// get object from base activity layout.....
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.viewPageContent);
		// used to inflate the remaining layout into the content area
		LayoutInflater.from(this).inflate(mActivityLayout, contentLayout, true);

		fragmentMenu = (MenuFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragmentHomeFormMenu);

		menuDrawerLayout = (CustomDrawerLayout) findViewById(R.id.drawerLayoutHomeForm);
		// Each time the drawer opens, prepareMenu runs again so the unread count, user name and
		// visibility of the downloads and subscription items reflect the current state.
		menuDrawerLayout.setDrawerListener(new DrawerListener() {
			@Override
			public void onDrawerStateChanged(int arg0) {
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

			@Override
			public void onDrawerClosed(View arg0) {
				if (fragmentMenu != null) {
					fragmentMenu.onMenuClosed();
				}
			}

			@Override
			public void onDrawerOpened(View arg0) {
				if (menuDrawerLayout != null) {
					prepareMenu(menuDrawerLayout);
				}
				if (fragmentMenu != null) {
					fragmentMenu.onMenuOpened();
				}
			}
		});

		mPlayerButtonRootViewLayout = (PlayerIconLayout) findViewById(R.id.playerButtonRootViewLayout);
		if (mShowPlayerButton) {
			prepareMusicPlayerButton(mPlayerButtonRootViewLayout);
		} else {
			mPlayerButtonRootViewLayout.setVisibility(View.GONE);
		}

		// Initial menu setup; prepareMenu requires fragmentMenu to be non-null because it calls
		// updateMenuSubscription first.
		prepareMenu(menuDrawerLayout);
	}

	/**
	 * Paired with removeMusicPlayerObservers: added in onStart and removed in onStop, so player
	 * events reach this screen only while it is started.
	 */
	private void addMusicPlayerObservers() {
		PlayerManager.getInstance().addPlayerObserver(this);
		if (mShowPlayerButton && mPlayerButtonRootViewLayout != null) {
			PlayerManager.getInstance().addPlayerObserver(
					mPlayerButtonRootViewLayout);
		}
	}

	private void removeMusicPlayerObservers() {
		PlayerManager.getInstance().removePlayerObserver(this);
		if (mShowPlayerButton && mPlayerButtonRootViewLayout != null) {
			PlayerManager.getInstance().removePlayerObserver(
					mPlayerButtonRootViewLayout);
		}
	}

	/**
	 * mIsDestroyed is set after super.onDestroy, so code that finishes later can check
	 * isActivityDestroyed before touching views. The memory cache is cleared with true here, while
	 * onStop passes false.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.instance().v("Base-activity", "onDestroy", false);

		mIsDestroyed = true;
		if (getImageFetcher() != null
				&& getImageFetcher().getImageCache() != null) {
			getImageFetcher().getImageCache().clearMemoryCache(true);
		}

	}

	/**
	 * Subclass hook run at the end of onCreate, after the window, image fetcher and content view
	 * (with drawer when enabled) are ready.
	 */
	protected abstract void doOnCreate(Bundle savedInstanceState);

	public boolean isActivityDestroyed() {
		return mIsDestroyed;
	}

	/**
	 * Shows at most one dialog per failed request, and nothing once the activity is finishing. For
	 * a CTHttpError the first matching branch wins: status 16777217, a timeout status, status 131,
	 * the profile-picture request id, status -1, then any non-empty server message; if none match,
	 * no dialog appears. The runnable goes to the dialog and may be null.
	 */
	public void handleRequestFinished(Object requestId, Throwable error,
			Object resulObject, Runnable runnable) {
		if (!isFinishing()) {
			if (error instanceof CTHttpError) {
				int statusCode = ((CTHttpError) error).getStatusCode();
				String errorMsg = ((CTHttpError) error).getErrorMsg();

				if (statusCode == 16777217) {
					ErrorDialog.showMessageDialog(
							getString(R.string.attention),
							getString(R.string.invalid_artist_code), this,
							runnable);
				} else if (RequestHandler.isRequestTimedOut(statusCode)) {
					ErrorDialog.showMessageDialog(
							getString(R.string.attention),
							getString(R.string.timeout), this, runnable);
				} else if (statusCode == 131) {
					ErrorDialog.showMessageDialog(
							getString(R.string.attention),
							getString(R.string.error_used_email_address), this,
							runnable);
				} else if (requestId == "change_profile_picture") {
					ErrorDialog.showMessageDialog(
							getString(R.string.upload_user_image_failed),
							getString(R.string.conn_error), this, runnable);
				} else if (statusCode == -1) {
					ErrorDialog.showMessageDialog(
							getString(R.string.attention),
							getString(R.string.conn_error), this, runnable);
				} else if (!Utilities.isNullString(errorMsg)) {
					ErrorDialog.showMessageDialog(
							getString(R.string.attention), errorMsg, this,
							runnable);
				}
			} else if (error != null) {
				// Other errors show their message, or when it is null or empty, the class name;
				// for example an IOException without a message shows "Unexpected
				// error:java.io.IOException".
				error.printStackTrace();
				ErrorDialog.showMessageDialog(getString(R.string.attention),
						error.getMessage() != null
								&& error.getMessage().length() > 0 ? error
								.getMessage() : "Unexpected error:"
								+ error.getClass().getName(), this, runnable);
			}
		}
	}

	@Override
	public void handleRequestFinished(Object requestId, Throwable error,
			Object resulObject) {
		// Observer entry point without a follow-up action; it delegates with a null runnable.
		handleRequestFinished(requestId, error, resulObject, null);
	}

	@Override
	public void requestCanceled(Integer requestID, Throwable error) {

	}

	@Override
	public void updateStatus(Integer requestID, String status) {

	}

	/**
	 * The idle icon opens the playlists screen, while the album-cover layout brings an existing
	 * PlayerActivity to the front (REORDER_TO_FRONT) instead of stacking a new one.
	 */
	private void prepareMusicPlayerButton(
			PlayerIconLayout playerButtonRootViewLayout) {
		playerButtonImageLayout = (RelativeLayout) playerButtonRootViewLayout
				.findViewById(R.id.playerButtonImageLayout);
		imageViewHomeFormArtistIcon = (ImageView) playerButtonRootViewLayout
				.findViewById(R.id.imageViewHomeFormArtistIcon);
		idlePlayerImageView = (ImageView) playerButtonRootViewLayout
				.findViewById(R.id.imageViewHomeFormPlayerIcon);
		idlePlayerImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MazikaBaseActivity.this,
						PlaylistsActivity.class));
			}
		});

		playerButtonImageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openPlayerActivityIndent = new Intent(
						MazikaBaseActivity.this, PlayerActivity.class);
				openPlayerActivityIndent
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(openPlayerActivityIndent);

			}
		});
	}

	/**
	 * Lets the anonymous drawer listener in doOnAllowedSideMenu implement the support-library
	 * interface under a short name; it must still implement all four callbacks.
	 */
	private abstract class DrawerListener implements
			android.support.v4.widget.DrawerLayout.DrawerListener {

	}

	private void updateMenuSubscription() {
		fragmentMenu.updateMenuSubscription();
	}

	/**
	 * Runs on creation, on every drawer open and from openMenu; each run re-reads the menu views
	 * and replaces their click listeners, so repeated calls do not stack handlers. The user image
	 * is looked up and loaded only on the first run, because later runs see menuUserImageView
	 * already set.
	 */
	private void prepareMenu(DrawerLayout menuDrawerLayout) {

		fragmentMenu.updateMenuSubscription();
		View artistsMenuItem = menuDrawerLayout
				.findViewById(R.id.menuItemArtists);
		View homeMenuItem = menuDrawerLayout.findViewById(R.id.menuItemHome);
		View linearlayoutMenuFormMyPlaylists = menuDrawerLayout
				.findViewById(R.id.linearlayoutMenuFormMyPlaylists);
		View radioMenuLinearlayout = menuDrawerLayout
				.findViewById(R.id.radioMenuLinearlayout);
		View logoutMenuItem = (TextView) menuDrawerLayout
				.findViewById(R.id.menuItemLogout);
		LinearLayout linearLayoutMenuMyFavorites = (LinearLayout) menuDrawerLayout
				.findViewById(R.id.linearLayoutMenuMyFavorites);
		TextView textViewMenuFormUserName = (TextView) menuDrawerLayout
				.findViewById(R.id.textViewMenuFormUserName);
		// The settings item is looked up on the activity rather than on the drawer view.
		LinearLayout linearLayoutMenuSetting = (LinearLayout) findViewById(R.id.linearLayoutMenuSetting);
		LinearLayout linearLayoutMenuHelp = (LinearLayout) menuDrawerLayout
				.findViewById(R.id.linearLayoutMenuHelp);
		LinearLayout linearLayoutMenuDownloads = (LinearLayout) menuDrawerLayout
				.findViewById(R.id.linearLayoutMenuDownloads);
		LinearLayout linearLayoutMenuNotifications = (LinearLayout) menuDrawerLayout
				.findViewById(R.id.linearLayoutMenuNotifications);
		TextView textViewMenuNotificationsUnreadNumber = (TextView) menuDrawerLayout
				.findViewById(R.id.textViewMenuNotificationsUnreadNumber);

		if (menuUserImageView == null) {
			UserManager userManager = UserManager.getInstance();

			menuUserImageView = (ImageView) menuDrawerLayout
					.findViewById(R.id.menuUserImageView);
			getImageFetcher().loadUserImage(userManager.getUserAccount(),
					menuUserImageView, UiEngine.ImageConfigs.MENU_USER_IMAGE);
		}
		textViewMenuNotificationsUnreadNumber
				.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);

		// The unread badge is visible only for a count above zero, but its text is set in both
		// cases, so a count of 0 leaves "0" in the hidden view.
		if (UserManager.getInstance().getNumberOfUnreadNotifications() > 0) {
			textViewMenuNotificationsUnreadNumber.setVisibility(View.VISIBLE);
		} else {
			textViewMenuNotificationsUnreadNumber.setVisibility(View.GONE);
		}
		textViewMenuNotificationsUnreadNumber.setText(Integer
				.toString(UserManager.getInstance()
						.getNumberOfUnreadNotifications()));
		
		if (UiEngine.getSystemConfiguration()
				.isDownloadsEnabled()) {
			linearLayoutMenuDownloads.setVisibility(View.VISIBLE);
		} else {
			linearLayoutMenuDownloads.setVisibility(View.GONE);
		}

		linearLayoutMenuSubscription = (LinearLayout) menuDrawerLayout
				.findViewById(R.id.linearLayoutMenuSubscription);

		// Overridable hook; the default just refreshes the subscription entry in the menu fragment
		// again.
		handlePreminumBundlesVisibility();

		if (UserManager.getInstance().getUserAccount() != null) {
			textViewMenuFormUserName.setText(UserManager.getInstance()
					.getUserAccount().getName());
		}

		LinearLayout linearLayoutMenuSocial = (LinearLayout) menuDrawerLayout
				.findViewById(R.id.linearLayoutMenuSocial);

		// Subclasses that return true from hasHelpScreen show the help item, whose click calls
		// their showHelpScreen override.
		if (hasHelpScreen()) {
			linearLayoutMenuHelp.setVisibility(View.VISIBLE);
		} else {
			linearLayoutMenuHelp.setVisibility(View.GONE);
		}

		homeMenuItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
				openHomePage();
			}
		});
		linearLayoutMenuHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
				showHelpScreen();
			}
		});
		// Settings and the user image do not call closeMenu here because openProfileSettingsScreen
		// closes the drawer itself.
		linearLayoutMenuSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openProfileSettingsScreen();
			}
		});
		menuUserImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openProfileSettingsScreen();
			}

		});
		linearLayoutMenuMyFavorites.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
				openFavoritesScreen();
			}

		});
		linearLayoutMenuDownloads.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
				openDownloadsScreen();
			}

		});

		linearLayoutMenuNotifications.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
				openNotificationsScreen();
			}

		});

		artistsMenuItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
				openArtistListScreen();
			}
		});
		// Passes true, so the payment screen opens with CLEAR_TOP and without the slide-up
		// animation.
		linearLayoutMenuSubscription.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
				openPremiumScreen(true);
			}
		});

		radioMenuLinearlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
				openRadioScreen();
			}
		});

		linearLayoutMenuSocial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
				startActivity(new Intent(MazikaBaseActivity.this,
						SocialActivity.class));
			}
		});
		linearlayoutMenuFormMyPlaylists
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						closeMenu();
						openPlaylistsScreen();
					}
				});
		logoutMenuItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
				logout();
			}
		});
	}

	protected void handlePreminumBundlesVisibility() {
		updateMenuSubscription();
	}

	/**
	 * The drawer side follows text direction: right for RTL languages, left otherwise; closeMenu
	 * uses the same rule so both act on the same edge.
	 */
	protected void openMenu() {
		prepareMenu(menuDrawerLayout);
		if (UiEngine.isCurrentLanguageRTL(this)) {
			menuDrawerLayout.openDrawer(Gravity.RIGHT);
		} else {
			menuDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	/**
	 * On the home screen this does nothing; elsewhere it starts HomeActivity with CLEAR_TOP and
	 * finishes the current screen so it is not left behind.
	 */
	private void openHomePage() {
		if (this instanceof HomeActivity) {

		} else {
			Intent startHomeActivity = new Intent(this, HomeActivity.class);
			startHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startHomeActivity);
			finish();
		}
	}

	private void openProfileSettingsScreen() {
		closeMenu();

		if (this instanceof ProfileActivity) {
			return;
		}

		startActivity(new Intent(this, ProfileActivity.class));
	};

	/**
	 * With isClearTop true the payment screen is opened with CLEAR_TOP and no animation; with
	 * false it gets an AnimateAfterClose extra and slides up over a static current screen. Nothing
	 * happens when already on the payment screen.
	 */
	private void openPremiumScreen(boolean isClearTop) {
		if (this instanceof PaymentActivity) {
			return;
		}
		Intent startPremiumActivity = new Intent(this, PaymentActivity.class);
		if (isClearTop) {
			startPremiumActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			startPremiumActivity
					.putExtra("AnimateAfterClose", true);
		}
		startActivity(startPremiumActivity);
		if (!isClearTop) {
			overridePendingTransition(R.anim.activity_slide_up, R.anim.stable);

		}
	}

	/**
	 * Opens the favorites playlist with an isfavorite flag; when the user has no favorite playlist
	 * the tap does nothing.
	 */
	private void openFavoritesScreen() {
		Playlist favoritePlaylist = UserManager.getInstance()
				.getFavoritePlaylist();
		if (favoritePlaylist != null) {
			startActivity(new Intent(getApplicationContext(),
					PlaylistActivity.class)
					.putExtra(PlaylistActivity.PLAYLIST, favoritePlaylist)
					.putExtra("isfavorite", true));

		}

	}

	private void openNotificationsScreen() {
		if (this instanceof NotificationsActivity) {
		} else {
			Intent startNotificationsActivity = new Intent(this,
					NotificationsActivity.class);
			startNotificationsActivity
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startNotificationsActivity);
		}
	}

	/**
	 * Decides between three outcomes. With no grace period and no subscription needed, the
	 * downloads screen opens. When a subscription is needed and the bundle tariff is
	 * pay-as-you-go, the payment screen slides up (openPremiumScreen(false)). In every other grace
	 * or subscribe case, such as a grace period on any tariff or no bundle at all, the
	 * renew-bundle dialog is shown instead.
	 */
	private void openDownloadsScreen() {
		if (this instanceof DownloadsActivity) {
		} else {

			if (VodafoneInEgManager.getInstance().isInGracePeriod()
					|| UserManager.getInstance().getUserAccount()
							.isShouldSubscribe()) {
				if (VodafoneInEgManager.getInstance().getVodafoneBundle() != null
						&& VodafoneInEgManager.getInstance()
								.getVodafoneBundle().getVodaTerrifType() == VodaTerrifType.TERRIF_PAY_AS_GO
						&& UserManager.getInstance().getUserAccount()
								.isShouldSubscribe()) {
					openPremiumScreen(false);
				} else {
					UserManager.getInstance().showRenewBundleDialog(this,
							getString(R.string.bundle_exceeded_downloads_limit_alertbutton),
							getString(R.string.vodafone_grace_alert_msg),
							getString(R.string.vodafone_grace_alert_positiv_btn),
							getString(R.string.vodafone_grace_alert_negative_btn));
				}
			} else {
				Intent startDownloadsActivity = new Intent(this,
						DownloadsActivity.class);
				startDownloadsActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(startDownloadsActivity);
			}
		}
	}

	private void openArtistListScreen() {
		if (this instanceof ArtistListActivity) {
		} else {
			Intent startHomeActivity = new Intent(this,
					ArtistListActivity.class);
			startHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startHomeActivity);
		}
	}

	private void openRadioScreen() {
		if (this instanceof RadioChannelsActivity) {
		} else {
			Intent intent = new Intent(this, RadioChannelsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Checks text direction through the application context, matching the drawer side chosen in
	 * openMenu.
	 */
	private void closeMenu() {
		if (UiEngine.isCurrentLanguageRTL(getApplicationContext())) {
			menuDrawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			menuDrawerLayout.closeDrawer(Gravity.LEFT);
		}
	}

	/**
	 * Has no effect on screens built without the side menu, since menuDrawerLayout stays null
	 * there.
	 */
	public void lockMenu() {
		if (menuDrawerLayout != null) {
			menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	public void unlockMenu() {

		if (menuDrawerLayout != null) {
			menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	private void openPlaylistsScreen() {
		if (this instanceof PlaylistsActivity) {
		} else {
			Intent startHomeActivity = new Intent(this,
					PlaylistsActivity.class);
			startHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startHomeActivity);
		}
	}

	/**
	 * Only the positive button logs out: it clears the push notification, stops playback and then
	 * runs LogoutOperation with this activity passed in; cancel just dismisses.
	 */
	protected void logout() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.confirm_logout_alert_title));
		dialog.setMessage(getString(R.string.confirm_logout_alert_msg));
		dialog.setCancelable(true);
		dialog.setPositiveButton(
				getString(R.string.confirm_logout_alert_button),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						cancelNotification(MazikaBaseActivity.this,
								GcmMessageHandler.PUSH_NOTIFICATION_ID);
						getMediaPlayerService().stop();

						LogoutOperation logOutOperation = new LogoutOperation(
								"LogOut", true, MazikaBaseActivity.this);
						logOutOperation.execute();

					}
				});
		dialog.setNegativeButton(
				getString(R.string.cancel_logout_alert_button),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
					}
				});

		AlertDialog alert = dialog.create();
		alert.show();

	}

	/**
	 * Removes the notification with this id from the status bar through the system
	 * NotificationManager.
	 */
	private void cancelNotification(Context ctx, int notifyId) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) ctx
				.getSystemService(ns);
		nMgr.cancel(notifyId);
	}

	/**
	 * Silent login and the startup operation are guarded by static flags shared by all screens, so
	 * only the first started screen launches them until they are running or have succeeded.
	 * Language is applied again here in case it changed while the screen was stopped.
	 */
	@Override
	public void onStart() {
		Logger.instance().v("Base-activity", "onStart", false);

		if (UserManager.getInstance().isUserAuthenticated()
				&& !UserManager.isSilentLoginInProgress
				&& !UserManager.isSilentLoginSucceeded) {
			UserManager.getInstance().doSilentLogin(this);
		}

		if (!AppStartupOperation.isOperationInProgress
				&& !AppStartupOperation.isOperationSuccessCalled) {
			AppStartupOperation appStartupOperation = new AppStartupOperation(
					REQUEST_ID_START_UP_OPERATION, false, this);
			appStartupOperation.execute();
		}

		// data folders may have been wiped while the app was in background
		if (!Engine.DataFolder.CONTENT_CACH.exists()) {
			Engine.initialeDataFolders(this);
			if (mImageFetcher != null) {
				mImageFetcher
						.initDiskCache(Engine.DataFolder.IMAGE_FETCHER_HTTP_CACHE);
			}
		}

		Engine.setApplicationLanguage(this,
				Engine.getAppConfiguration().getLanguage());

		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Player events were missed while stopped, so after registering, the current player state
		// is replayed into this screen and the player icon. The three checks are independent, so
		// one state can trigger more than one callback.
		addMusicPlayerObservers();
		if (getMediaPlayerService().isBuffering()) {
			if (mShowPlayerButton && mPlayerButtonRootViewLayout != null) {
				mPlayerButtonRootViewLayout
						.onContentBuffering(getMediaPlayerService()
								.getCurrentContent());
			}
			onContentBuffering(getMediaPlayerService().getCurrentContent());
		}
		if (getMediaPlayerService().isPlaying()
				|| getMediaPlayerService().isPaused()) {
			if (mShowPlayerButton && mPlayerButtonRootViewLayout != null) {
				mPlayerButtonRootViewLayout
						.onContentPlaying(getMediaPlayerService()
								.getCurrentContent());
			}
			onContentPlaying(getMediaPlayerService().getCurrentContent());
		}

		if (getMediaPlayerService().isIdle()) {
			if (mShowPlayerButton && mPlayerButtonRootViewLayout != null) {
				mPlayerButtonRootViewLayout
						.onContentComplete(getMediaPlayerService()
								.getCurrentContent(), null);
			}
			onContentComplete(getMediaPlayerService().getCurrentContent(),
					null);
		}

	}

	/**
	 * Undoes onStart: ends the analytics session, stops player observation and clears the image
	 * memory cache with false.
	 */
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		removeMusicPlayerObservers();
		if (getImageFetcher() != null
				&& getImageFetcher().getImageCache() != null) {
			getImageFetcher().getImageCache().clearMemoryCache(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.instance().v("Base-activity", "onResume", false);
		AppEventsLogger.activateApp(this,
				getResources().getString(R.string.facebook_app_id));
		// Updated on every resume so topActivity follows the screen in the foreground, not only
		// the last created one.
		topActivity = this;
	}

	/**
	 * Every screen shares the same PlayerManager singleton; this is just an accessor.
	 */
	public PlayerManager getMediaPlayerService() {
		return PlayerManager.getInstance();
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	/**
	 * Swaps the idle icon for the album cover of the current content; when nothing is loaded the
	 * icons are left unchanged.
	 */
	private void updatePlayerIcon() {
		Content startedContent = getMediaPlayerService().getCurrentContent();
		if (startedContent != null) {
			idlePlayerImageView.setVisibility(View.GONE);
			playerButtonImageLayout.setVisibility(View.VISIBLE);
			mImageFetcher.loadAlbumCover(getMediaPlayerService()
					.getCurrentContent().getAlbum(),
					imageViewHomeFormArtistIcon,
					UiEngine.ImageConfigs.BASE_ACTIVITY_PLAYER_ICON);
		}
	}

	/**
	 * Player callbacks touch the icon views only when the player button is shown, because those
	 * views are found only in prepareMusicPlayerButton.
	 */
	@Override
	public void onContentPlaying(Content current) {
		if (mShowPlayerButton) {
			updatePlayerIcon();
		}
	}

	@Override
	public void onContentBuffering(Content current) {
		if (mShowPlayerButton) {
			updatePlayerIcon();
		}
	}

	/**
	 * When playback ends the icon goes back to the idle image; the completed content and error are
	 * not used.
	 */
	@Override
	public void onContentComplete(Content completed, Throwable ex) {
		if (mShowPlayerButton) {
			idlePlayerImageView.setVisibility(View.VISIBLE);
			playerButtonImageLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Default hides the help menu item; subclasses with a help screen override both this and
	 * showHelpScreen.
	 */
	protected boolean hasHelpScreen() {
		return false;
	}

	protected void showHelpScreen() {

	}

	public void unbindDrawables(View view) {

	}
}
