/*
 * Keeps one shared instance of the logged-in user's state: the profile file in USER_DATA,
 * playlists with the favorite held apart, a notification list capped at 30 with newest first, a
 * download queue persisted per user id, and the cached recent social feed. A download runs as a
 * chain: downloadContent screens the request, the confirm dialog starts CheckDownloadSongOperation
 * with this object as observer, and on success handleRequestFinished calls doDownloadContent,
 * which enqueues the file with the platform DownloadManager and registers a receiver that records
 * the final status. Silent login works the same way: doSilentLogin sets the static flags and
 * starts an authentication request, and handleRequestFinished settles the flags and may open the
 * payment screen. The download check, the social feed and silent login all report back through
 * handleRequestFinished, keyed by request id.
 */
package com.dalrodor.mazika.android.controller.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.Engine.DataFolder;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.controller.backend.AuthenticateUserOperation;
import com.dalrodor.mazika.android.controller.backend.AuthenticateUserOperation.AuthenticationMethod;
import com.dalrodor.mazika.android.controller.backend.premium.CheckDownloadSongOperation;
import com.dalrodor.mazika.android.controller.backend.socialOperations.FindRecentPlayItemOperation;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.DownloadQueueItem;
import com.dalrodor.mazika.android.model.DownloadQueueItem.DownloadStatus;
import com.dalrodor.mazika.android.model.GuideScreens;
import com.dalrodor.mazika.android.model.Notification;
import com.dalrodor.mazika.android.model.PaginationResult;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.model.SocialInfo;
import com.dalrodor.mazika.android.model.TermsAndConditions;
import com.dalrodor.mazika.android.model.User;
import com.dalrodor.mazika.android.model.log.LogMessage;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.vodafone.VodaTerrifType;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.PaymentActivity;
import com.facebook.Session;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.cysalix.android.common.controller.backend.CTHttpError;
import net.cysalix.android.common.controller.backend.RequestHandler;
import net.cysalix.android.common.controller.backend.RequestObserver;
import net.cysalix.android.common.helper.ErrorDialog;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;
import net.cysalix.android.common.view.CTApplication;

/**
 * Provides operations related to users data. 
 * 
 */
public class UserManager implements RequestObserver {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static UserManager self;

	/**
	 * Null means no logged-in user. Download-list reads and writes then use "" as the user id key.
	 */
	private User user;
	private List<Playlist> playlists;
	private Playlist favoritePlaylist;
	/**
	 * Holds the same DownloadQueueItem objects as downloadQueueItemMap, in queue order. A status
	 * set through either structure is therefore seen through both.
	 */
	private ArrayList<DownloadQueueItem> downloadQueueItemList;
	/**
	 * Keyed by content code, so each code has at most one entry. Lookups by download id go through
	 * the list instead.
	 */
	private HashMap<String, DownloadQueueItem> downloadQueueItemMap;
	private List<Notification> notificationList;

	/**
	 * addToNotificationList drops the last entry when the list holds exactly this many.
	 */
	private final int NOTIFICATION_LIST_MAX_SIZE = 30;
	/**
	 * Starts at 0 on creation. Only the setter writes it to the cache.
	 */
	private int numberOfUnreadNotifications;

	// Show recent play items
	public static String REQUEST_ID_HOME_SOCIAL_FEED = "UpdateRecentSocialFeed";
	/**
	 * These string ids tag the social feed and download check requests so that
	 * handleRequestFinished can tell their responses apart.
	 */
	public static String REQUEST_ID_CHECK_DOWNLOAD ="CheckSongDownload";

	/**
	 * Replaced as a whole only by a non-empty feed response. It also serves as the monitor for the
	 * feed request code.
	 */
	private List<SocialInfo> mListRecentSocialActivities;
	/**
	 * Non-null while a feed request is outstanding. The response handler clears it, so at most one
	 * feed request runs at a time.
	 */
	private FindRecentPlayItemOperation mOperatioUpdateRecentSocialFeedActivities;

	/**
	 * Loaded lazily from terms_conditions.dat by getTermsAndConditions.
	 */
	private TermsAndConditions termsAndConditions;

	/**
	 * handleRequestFinished matches these with equals on a boxed Integer, so a response tagged
	 * Integer 210 or 220 is treated as a silent login.
	 */
	private static final int REQUEST_ID_SILENT_LOGIN = 210;
	private static final int REQUEST_ID_SILENT_LOGIN_FB = 220;
	
	/**
	 * doSilentLogin sets Called and InProgress to true and Succeeded to false. The response clears
	 * InProgress and sets Succeeded from the outcome, and resetSilentLogin clears all three.
	 */
	public static boolean isSilentLoginCalled = false;
	public static boolean isSilentLoginSucceeded = false;
	public static boolean isSilentLoginInProgress = false;	
	/**
	 * Holds the argument of the latest doSilentLogin call and is read when the login response
	 * arrives.
	 */
	private boolean handleShouldSubscribeResponse = false;
	
	/**
	 * downloadContent stores the content and activity here so the download-check response can use
	 * them. A second call before that response arrives replaces both.
	 */
	private Content contentToDownload = null;
	private MazikaBaseActivity activityDownloadContent = null;
	/**
	 * A non-blank value here takes priority over the user's own value in getDetectedMSISDN.
	 */
	private String detectedMSISDN = null;

	/**
	 * Enriched Email body.
	 */
	public static String ENRICHMENT_EMAIL_BODY = "";
	/**
	 * Arrays.asList gives a fixed-size list: elements can be replaced, but adding or removing
	 * throws.
	 */
	public static List<String> FB_PERMISSIONS_LIST = Arrays.asList("public_profile", "user_friends", "email");

	/**
	 * Restores the cached state. A failed profile load leaves the user null, which the rest of the
	 * class treats as logged out.
	 */
	private UserManager() {	

		try {
			user = (User) CachingManager.loadOject(new File(DataFolder.USER_DATA, "user_profile.dat"));
		} catch (Exception e) {
			e.printStackTrace();
			user = null;
		}		


		numberOfUnreadNotifications = 0;
		favoritePlaylist = new Playlist();
		playlists = new ArrayList<Playlist>();
		downloadQueueItemList = new ArrayList<DownloadQueueItem>();
		// A null cache result is replaced with an empty list, so later additions have a list to go
		// into.
		notificationList = CachingManager.getInstance().loadNotifications();
		if(notificationList==null)
			notificationList = new ArrayList<Notification>();

		// Show recent play items
		this.mListRecentSocialActivities = CachingManager.getInstance().loadRecentSocialActivities();
		if(this.mListRecentSocialActivities == null){
			this.mListRecentSocialActivities = new ArrayList<>();
		}

		// This must run after user is set, because the download list is cached under the user's
		// id.
		loadDownloadsList();
	}		

	/**
	 * Returns shared instance of the UserManager
	 * @return The UserManager instance
	 */
	public static UserManager getInstance() {
		if (self == null) {
			self = new UserManager();
		}
		return self;
	}

	@SuppressWarnings("unused")
	private void loadDownloadsList(){
		// With no user the key is "", so a logged-out session reads its own separate list.
		downloadQueueItemList = CachingManager.getInstance().loadDownloadList(user!=null?user.getId():"");
		if(downloadQueueItemList==null)
			downloadQueueItemList = new ArrayList<DownloadQueueItem>();

		// The map is rebuilt from the list. If two items share a content code, the later item wins
		// in the map.
		downloadQueueItemMap = new HashMap<String, DownloadQueueItem>();
		for (DownloadQueueItem item : downloadQueueItemList) {
			downloadQueueItemMap.put(item.getContentCode(), item);
		}
	}

	/**
	 * Removes the account, deletes the collection and content caches, then calls
	 * Engine.initialize. Any Throwable is printed and swallowed, so a failure partway through
	 * skips the remaining steps.
	 */
	public void resetOnLogout(Context ctx){
		try {

			DataFolder.USER_DATA.list();

			// getInstance returns this same object once the singleton exists.
			getInstance().removeUserAccount();

			DataFolder.USER_DATA.list();

			/**
			 * Remove CollectionLists
			 */
			Engine.deleteFileRecursive(DataFolder.COLLECTION_CACH);

			/*
			 * Remove all Cached content
			 */
			Engine.deleteFileRecursive(DataFolder.CONTENT_CACH);

			// Runs last, after the cache folders have been deleted.
			Engine.initialize(ctx);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}


	public static void sendEnrichmentEmail(String enrichBody, Activity activity){
	}

	public String getDetectedMSISDN(){
		// If detectedMSISDN is null or blank, the user's value is returned. If there is also no
		// user, the result is null.
		return !Utilities.isNullString(detectedMSISDN)?detectedMSISDN:((user!=null)?user.getDetectedMSISDN():null);
	}

	/**
	 * Returns the three static flags to their starting state before any silent login.
	 */
	public static void resetSilentLogin(){
		isSilentLoginCalled = false;
		isSilentLoginSucceeded = false;
		isSilentLoginInProgress = false;
	}

	/**
	 * Returns true whenever the user must subscribe and the lock flag is set, even when the
	 * payment screen is already focused and nothing is started. NEW_TASK is required because
	 * callers may pass the application context, as handleRequestFinished does, and CLEAR_TASK
	 * leaves the payment screen as the task's only activity.
	 */
	public boolean handleShouldSubscribe(Context activity){ 
		Logger.instance().v("DEBUGGING",  "UserManager - handleShouldSubscribe(): PaymentActivity.isActivityFocused? "+ PaymentActivity.isActivityFocused +" isShouldSubscribe?" + (user != null && user.isShouldSubscribe()), false);
		boolean result = false;
		if (user != null && user.isShouldSubscribe() && VodafoneInEgManager.getInstance().isLockAppWhenShouldSub()) {
			if(!PaymentActivity.isActivityFocused){
				Intent intent = new Intent(activity, PaymentActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);		
				intent.putExtra("bundleKeyShouldSubscripe", true);
				activity.startActivity(intent);
			}else{
				Logger.instance().v("Usermanager", "Handle Should subscribe - ", false);
			}
			result = true;
		}
		return result;
	}

	/**
	 * The newest entry goes to index 0. At exactly 30 items, index 29 (the oldest) is removed
	 * first, so the size stays at 30. A longer list set through setNotificationList grows by one
	 * per call, since the check is for equality.
	 */
	public void addToNotificationList(Notification notification){
		if(notificationList==null){
			notificationList = new ArrayList<Notification>();
		}
		if(notificationList.size() == NOTIFICATION_LIST_MAX_SIZE){
			notificationList.remove(NOTIFICATION_LIST_MAX_SIZE -1);
		}
		notificationList.add(0, notification);		
	}

	/**
	 * When the field is null, for example after removeUserAccount, a new empty list is returned
	 * and anything added to it is not kept.
	 */
	public List<Notification> getNotificationList(){
		return notificationList!=null?notificationList:(new ArrayList<Notification>());		
	}

	/**
	 * A null argument is ignored and the current list is kept.
	 */
	public void setNotificationList(List<Notification> notificationList){
		if(notificationList != null)
		{			
			this.notificationList = notificationList;
		}		
	}

	/**
	 * Both lookups must find the item, which holds when it came from getDownloadQueueItemFromList.
	 * The whole list is then saved under the current user id.
	 */
	private synchronized void updateDownloadQueueItemListAndMap(DownloadQueueItem downloadQueueItem){
		getDownloadQueueItemFromList(downloadQueueItem.getDownloadId()).setDownloadStatus(downloadQueueItem.getDownloadStatus());
		downloadQueueItemMap.get(downloadQueueItem.getContentCode()).setDownloadStatus(downloadQueueItem.getDownloadStatus());
		CachingManager.getInstance().saveDownloadList(downloadQueueItemList,user!=null?user.getId():"");
	}

	/**
	 * Adds without a duplicate check. doDownloadContent calls this only after confirming that the
	 * content code is absent from the map.
	 */
	private void addToDownloadQueueItemListAndMap(DownloadQueueItem downloadQueueItem){
		downloadQueueItemList.add(downloadQueueItem);
		downloadQueueItemMap.put(downloadQueueItem.getContentCode(), downloadQueueItem);
		CachingManager.getInstance().saveDownloadList(downloadQueueItemList,user!=null?user.getId():"");
	}

	/**
	 * Linear search by DownloadManager id. The result is -1 when no item matches.
	 */
	private int getDownloadQueueItemIndex(long enqueueId){
		int index = -1;
		for (int i =0; i < downloadQueueItemList.size() ; i++) {
			if(downloadQueueItemList.get(i).getDownloadId()==enqueueId){
				index = i;
				break;
			}
		}
		return index;
	}

	private DownloadQueueItem getDownloadQueueItemFromList(long id){
		int index = getDownloadQueueItemIndex(id);
		if(index != -1){
			return downloadQueueItemList.get(index);
		}else{
			return null;
		}
	}

	/**
	 * The item is found through the map and then removed from the list by object. The list is
	 * saved even when nothing was removed.
	 */
	public void delteContentFromDownloads(String contentCode){
		downloadQueueItemList.remove(downloadQueueItemMap.get(contentCode));
		downloadQueueItemMap.remove(contentCode);
		CachingManager.getInstance().saveDownloadList(downloadQueueItemList,user!=null?user.getId():"");
	}

	/**
	 * With onlyDownloaded false, every queued item's content is returned whatever its status.
	 * Contents that fail to load are skipped, so the result can be shorter than the queue. Order
	 * follows the queue.
	 */
	public List<Content> getListDownloadedContents(boolean onlyDownloaded){
		List<Content> list = new ArrayList<Content>();
		for (int i = 0; i < downloadQueueItemList.size() ; i++) {
			if(!onlyDownloaded
					||
					(onlyDownloaded && downloadQueueItemList.get(i).getDownloadStatus().equals(DownloadStatus.downloaded))){

				try {
					list.add(CachingManager.getInstance().loadContent(downloadQueueItemList.get(i).getContentCode(),true));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return list;
	}

	/**
	 * Returns a path only for a finished download. A queued, failed or unknown code gives null.
	 */
	public String getDownloadedItemLocalPath(String contentCode){
		DownloadQueueItem item = downloadQueueItemMap.get(contentCode);
		return item!=null&&item.getDownloadStatus()==DownloadStatus.downloaded?item.getFilePath():null;
	}

	/**
	 * Checks run in this order: a pay-as-you-go bundle with a pending subscription opens the
	 * payment screen; a grace period shows the renew dialog; an item already in the queue that has
	 * not failed gets a toast; an expired package shows the renew dialog; anything else shows the
	 * confirm dialog.
	 */
	public void downloadContent(Content content, MazikaBaseActivity activity){

		if(VodafoneInEgManager.getInstance().getVodafoneBundle() != null &&
				VodafoneInEgManager.getInstance().getVodafoneBundle().getVodaTerrifType() == VodaTerrifType.TERRIF_PAY_AS_GO &&
				UserManager.getInstance().getUserAccount().isShouldSubscribe()){

			Intent startPremiumActivity = new Intent(activity, PaymentActivity.class);
			startPremiumActivity.putExtra("AnimateAfterClose", true);
			activity.startActivity(startPremiumActivity); 
			activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.stable);
			
		}else if(VodafoneInEgManager.getInstance().isInGracePeriod()){
			showRenewBundleDialog(activity, activity.getString(R.string.bundle_exceeded_downloads_limit_alertbutton), 
					activity.getString(R.string.vodafone_grace_alert_msg), activity.getString(R.string.vodafone_grace_alert_positiv_btn), activity.getString(R.string.vodafone_grace_alert_negative_btn));
		}else{
			
			/*
			 * Check For Permission / Limitation
			 */
			
			this.contentToDownload = content;
			// The content and activity are stored before any of the checks, so
			// handleRequestFinished can use them when the backend replies.
			this.activityDownloadContent = activity;
			
			// A null package skips the expiry check and goes straight to the confirm dialog.
			PremiumPackage pkg = user.getPremiumPackage();
			// A content code already in the queue starts a second download only when its first one
			// failed (the retry of the downloads screen).
			if(downloadQueueItemMap.containsKey(content.getCode())
					&& !downloadQueueItemMap.get(content.getCode()).getDownloadStatus().equals(DownloadStatus.failedDownload)){
				// An item whose status is neither downloading nor downloaded falls through with no
				// message.
				DownloadQueueItem item = downloadQueueItemMap.get(content.getCode());
				if(item != null){
					if(item.getDownloadStatus().equals(DownloadStatus.downloading)){
						Toast.makeText(activity, activity.getResources().getString(R.string.downloads_already_in_downloading_queue), Toast.LENGTH_SHORT).show();
					}else if(item.getDownloadStatus().equals(DownloadStatus.downloaded)){
						Toast.makeText(activity, activity.getResources().getString(R.string.downloads_already_downloaded), Toast.LENGTH_SHORT).show();
					}
				}				
			}else if(pkg != null && pkg.isExpired()){

				showRenewBundleDialog(activity, activity.getString(R.string.bundle_exceeded_downloads_limit_alertbutton), activity.getString(R.string.bundle_package_expired_alertmsg));				
				
			}else{
				ShowDownloadConfirmDialog(activity, content);
			}
		}
	}

	/**
	 * String.format places the content name into the resource message. The positive button sends
	 * the backend check, and the negative button only dismisses the dialog.
	 */
	private void ShowDownloadConfirmDialog(final Activity activity, final Content content){
		String confirmationMsg = activity.getString(R.string.confirm_download_alert_msg);
		String songName       = content.getName();		
		String msgFormatted   = String.format(confirmationMsg, songName);		

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.confirm_download_alert_title));
		dialog.setMessage(msgFormatted);
		dialog.setCancelable(true);
		dialog.setPositiveButton(activity.getString(R.string.confirm_download_alert_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Ask the backend whether the download is allowed before starting it
				CheckDownloadSongOperation downloadOperation = new CheckDownloadSongOperation(content, REQUEST_ID_CHECK_DOWNLOAD, true, activity);
				// The observer is added before execute, so the response reaches
				// handleRequestFinished under REQUEST_ID_CHECK_DOWNLOAD.
				downloadOperation.addRequsetObserver(UserManager.this);
				downloadOperation.execute();				
			}
		});
		dialog.setNegativeButton(activity.getString(R.string.cancel_download_alert_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
	}
	
	/**
	 * Uses the downloads-limit button text as the positive title and the platform cancel text as
	 * the negative title.
	 */
	public static void showRenewBundleDialog(final Activity activity, String title, String msg){
		showRenewBundleDialog(activity, title, msg, activity.getString(R.string.bundle_exceeded_downloads_limit_alertbutton), activity.getString(android.R.string.cancel));
	}
	
	/**
	 * The positive button opens PaymentActivity with the "AnimateAfterClose" extra and a slide-up
	 * transition. The empty negative listener still closes the dialog, because AlertDialog buttons
	 * dismiss it by default.
	 */
	public static void showRenewBundleDialog(final Activity activity, String title, String msg, String posTitle, String negTitle){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		dialog.setPositiveButton(posTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent startPremiumActivity = new Intent(activity, PaymentActivity.class);
				startPremiumActivity.putExtra("AnimateAfterClose", true);
				activity.startActivity(startPremiumActivity); 
				activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.stable);
			}
		});
		dialog.setNegativeButton(negTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
	}
	
	/**
	 * Runs only after the backend check succeeds. It replaces a failed record, enqueues the file
	 * when its code is not queued, and always registers a completion receiver for this content
	 * code.
	 */
	private void doDownloadContent(Content content, final MazikaBaseActivity activity){
		/*
		 * Check if it's in download Queue let it go
		 */

		final String fileName;
		// Kept final so the receiver can match completions to this content.
		final String contentCode = content.getCode();
		// A failed download's record gives way to the new one.
		DownloadQueueItem failedItem = downloadQueueItemMap.get(content.getCode());
		if(failedItem != null && failedItem.getDownloadStatus().equals(DownloadStatus.failedDownload)){
			delteContentFromDownloads(content.getCode());
		}
		if(!downloadQueueItemMap.containsKey(content.getCode())){
			// The file is saved as the content name plus ".mp3" in the app's external Music
			// directory.
			fileName = content.getName()+".mp3";
			DownloadQueueItem downloadQueueItem = new DownloadQueueItem();		
			long enqueueId = 0;
			DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(content.getFullTrackDistinctType().getDownloadURL()));
			request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_MUSIC, fileName);
			// Hides the file from the system Downloads app.
			request.setVisibleInDownloadsUi(false);
			Logger.instance().v("MusicFolder", DataFolder.DOWNLOADS.getAbsolutePath() + " -- " + Environment.DIRECTORY_MUSIC, false);
			// enqueue returns the id that the completion broadcast carries. It is stored on the
			// queue item so completions can be matched to it.
			enqueueId = downloadManager.enqueue(request);

			Toast.makeText(activity, activity.getResources().getString(R.string.downloads_added_to_queue), Toast.LENGTH_SHORT).show();

			// The item is saved with status downloading before completion. The content is also
			// cached so getListDownloadedContents can load it later by code.
			downloadQueueItem.setDownloadStatus(DownloadStatus.downloading);
			downloadQueueItem.setDownloadId(enqueueId);
			downloadQueueItem.setContentCode(content.getCode());

			addToDownloadQueueItemListAndMap(downloadQueueItem);		
			CachingManager.getInstance().saveContent(content, true);	
		}

		// Registered once per doDownloadContent call, so several receivers can be live together,
		// each bound to its own content code.
		BroadcastReceiver onComplete = new BroadcastReceiver() {  
			public void onReceive(Context context, Intent intent) {            
				String action = intent.getAction();

				if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {            
					Toast.makeText(activity.getApplicationContext(), 
							activity.getResources().getString(R.string.downloads_already_in_downloading_queue), 
							Toast.LENGTH_LONG).show();

				}else if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
					// Example: A is enqueued with id 5 and B with id 6. B's broadcast reaches A's
					// receiver, A's map entry has id 5, which is not 6, so A returns and stays
					// registered.
					long enqueueId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					DownloadQueueItem ownItem = downloadQueueItemMap.get(contentCode);
					if(ownItem == null || ownItem.getDownloadId() != enqueueId){
						return;
					}

					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(enqueueId);
					DownloadManager downloadManager = (DownloadManager) activity.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);

					//filter by download id Returns a cursor over all
					//downloads matching the given query.
					Cursor cursor = downloadManager.query(query);
					// Read before moveToFirst. It is used only when a row exists and the item is
					// found.
					int lfPathinddx=cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
					// When the query returns no row, for example because the download was removed,
					// no status changes, but the cursor is still closed and the receiver
					// unregistered.
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int status = cursor.getInt(columnIndex);
						// Statuses other than successful or failed leave the item's status
						// unchanged. The local path is still written and the list saved.
						DownloadQueueItem item = getDownloadQueueItemFromList(enqueueId);
						//check status of download.... Returns the download status
						if (DownloadManager.STATUS_SUCCESSFUL == status) {
							if(item != null){
								Toast.makeText(activity.getApplicationContext(), 
										activity.getResources().getString(R.string.downloads_downloaded_successfully), 
										Toast.LENGTH_LONG).show();
								item.setDownloadStatus(DownloadStatus.downloaded);
							}

						}else if(DownloadManager.STATUS_FAILED == status){
							if(item != null){
								Toast.makeText(activity.getApplicationContext(), 
										activity.getResources().getString(R.string.downloads_fail_to_download), 
										Toast.LENGTH_LONG).show();
								item.setDownloadStatus(DownloadStatus.failedDownload);
							}

						}
						if(item != null){
							item.setFilePath(cursor.getString(lfPathinddx));
							updateDownloadQueueItemListAndMap(item);
						}
					}            
					cursor.close();
					// A single call removes the receiver for both intent filters it was registered
					// with.
					activity.getApplicationContext().unregisterReceiver(this);
				}
			}
		};
		// Registering on the application context keeps the receiver alive after the activity
		// finishes. Each call adds one filter for the same receiver.
		activity.getApplicationContext().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		activity.getApplicationContext().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));		
	}

	/**
	 * Every content's code must be in the download queue. The kept items follow the input order.
	 */
	public List<Content> filterDownloadedContents(List<Content> downloadList){
		List<Content> contentList = new ArrayList<Content>();
		for (int i = 0; i < downloadList.size() ; i++) {
			DownloadQueueItem item = downloadQueueItemMap.get(downloadList.get(i).getCode());
			if(item.getDownloadStatus().equals(DownloadStatus.downloaded)){
				contentList.add(downloadList.get(i));
			}
		}
		return contentList;
	}

	public DownloadQueueItem getDownloadQueueItemFromContentCode(String contentCode){		
		return downloadQueueItemMap.get(contentCode);
	}

	public List<Content> getFavoriteContents(){
		return favoritePlaylist.getContentList().getContentList();
	}

	/**
	 * An id that matches the favorite playlist finds the favorite, which is not in playlists, so
	 * nothing is removed.
	 */
	public void removePlaylist(String id) {
		Playlist playlistToDelete = getPlaylist(id);
		if(playlistToDelete != null)
			playlists.remove(playlistToDelete);
	}

	/**
	 * The list is kept sorted by lower-cased name in the default locale.
	 */
	public void addCreatedPlaylist(Playlist newPlaylist){
		playlists.add(newPlaylist);
		Collections.sort(playlists, COMPARTOR_PLAYLIST);
	}

	public boolean isInFavoritePlaylist(Content content) {
		return favoritePlaylist.hasSong(content.getCode());
	}

	/**
	 * The favorite is checked first. Ids are compared without regard to case, and an unknown id
	 * gives null.
	 */
	public Playlist getPlaylist(String id) {
		if(favoritePlaylist == null || !favoritePlaylist.getId().equalsIgnoreCase(id)){
			for (Playlist playlist : playlists) {
				if(playlist.getId().equalsIgnoreCase(id))
					return playlist;
			}
			return null;
		}else{
			return favoritePlaylist;
		}
	}

	/**
	 * The playlist must exist, since getPlaylist returns null for an unknown id.
	 */
	public void removeItemFromPlayist(String playlistId, Content content) {
		Playlist playlist = getPlaylist(playlistId);
		playlist.removeSong(content.getCode());
	}

	/**
	 * The same precondition applies: the id must resolve to a playlist.
	 */
	public void addItemToPlayist(String playlistId, Content content) {
		Playlist playlist = getPlaylist(playlistId);
		playlist.addSong(content);
	}

	/**
	 * A match is replaced in place, keeping its position and not re-sorting. A playlist absent
	 * from the list is not added.
	 */
	public void saveUpdatedPlaylist(Playlist updatedPlaylist){
		/*
		 * Check if it's favorite playlist if true
		 * then favorite 
		 */		
		if(updatedPlaylist.isUserFavorite()){
			favoritePlaylist = updatedPlaylist;
		}

		/*
		 * find the updated playlist and update it
		 * reposition it 
		 */
		for (int i=0;i<playlists.size();i++) {
			if(playlists.get(i).getId().equalsIgnoreCase(updatedPlaylist.getId())){
				// Inserting at i pushes the old entry to i+1, where it is then removed.
				playlists.add(i, updatedPlaylist);
				playlists.remove(i+1);
				break;
			}
		}
	}

	/**
	 * The caller's list is kept and changed: its first favorite is removed and the rest are
	 * sorted. If none is marked favorite, the previous favoritePlaylist stays.
	 */
	public void setUserPlaylists(List<Playlist> userPlaylists) {		
		playlists = userPlaylists;
		/*
		 * Filter favorite or MyMusic playlist
		 */
		for (int i = 0; i < playlists.size(); i++) {
			if(playlists.get(i).isUserFavorite()){
				favoritePlaylist = playlists.get(i);
				playlists.remove(i);
				break;
			}
		}
		Collections.sort(playlists, COMPARTOR_PLAYLIST);
	}

	public Playlist getFavoritePlaylist() {
		return favoritePlaylist;
	}

	public void setFavoritePlaylist(Playlist favorite){
		this.favoritePlaylist = favorite;
	}

	public List<Playlist> getAllPlaylists(){
		return playlists;
	}

	/**
	 * Saves given user into the device internal storage.
	 * The update would be reflected in all singleton objects accessing the user account object.
	 * @param user The User to be saved.
	 * @throws IOException When the saving process fails.
	 */
	public void saveUserAccount(User user) throws IOException {
		// The field is set before the write, so a failed save still leaves the new user in memory.
		// The download list is then reloaded under the new user's id.
		this.user = user;
		CachingManager.saveObject(user, new File(DataFolder.USER_DATA, "user_profile.dat"));
		loadDownloadsList();
	}

	/**
	 * Requires a logged-in user. The change is saved to disk through saveUserAccount.
	 */
	public void setLinkedToFacebook(boolean isLinked) throws IOException{
		user.setIsFacebookConnected(isLinked);
		saveUserAccount(user);
	}

	/**
	 * Obtains the user which is currently logged in.
	 * @return The User
	 */
	public User getUserAccount() {
		return user;
	}

	/**
	 * The field is set before the write, so an IOException still leaves the new value in memory.
	 */
	public void saveTermsAndConditions(TermsAndConditions tAc) throws IOException{
		this.termsAndConditions = tAc;
		CachingManager.saveObject(tAc, new File(DataFolder.USER_DATA, "terms_conditions.dat"));
	}

	/**
	 * A failed load is printed and null is returned. A null field makes the next call try the load
	 * again.
	 */
	public TermsAndConditions getTermsAndConditions(){
		if(termsAndConditions== null){
			try {
				termsAndConditions = (TermsAndConditions) CachingManager.loadOject(new File(DataFolder.USER_DATA, "terms_conditions.dat"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return termsAndConditions;
	}

	/**
	 * Determines whether the current application has a user user account or not.
	 * @return true if application has a user
	 */
	public boolean isUserAuthenticated() {
		return (user != null);
	}

	/**
	 * False whenever there is no user.
	 */
	public boolean isNeedToAcceptTermsAndConditions(){
		return user != null && user.isNeedToAcceptTermsConditions();
	}

	/**
	 * Removes the currently authenticated user from the device.
	 */
	public void removeUserAccount(){
		// Also closes the Facebook session, clears the auth token and empties the USER_DATA
		// folder, which holds the profile, terms and help info files. Playlists and the download
		// queue are not reset here.
		user = null;
		termsAndConditions = null;
		notificationList = null;
		if(Session.getActiveSession() != null){
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		Consts.setAuthenticationToken(null);
		Engine.deleteFileRecursive(DataFolder.USER_DATA);
		// Recreates the empty folder so later saves into USER_DATA have a parent directory.
		DataFolder.USER_DATA.mkdirs();
	}

	/**
	 * Failures are logged and not thrown to the caller.
	 */
	public void saveHelpInfo(GuideScreens guideScreens) {

		try {
			CachingManager.saveObject(guideScreens,new File(DataFolder.USER_DATA, "help_info.dat"));
		} catch (IOException e) {
			LogManager.error(LogMessage.create("unexpected error while save help info"), e);
			e.printStackTrace();
		}
	}

	/**
	 * Never returns null: the finally block substitutes a new GuideScreens when loading fails or
	 * finds nothing.
	 */
	@SuppressWarnings("null")
	public GuideScreens loadHelpInfo() {
		GuideScreens guideScreens = null;
		try {
			guideScreens = (GuideScreens) CachingManager.loadOject(new File(DataFolder.USER_DATA, "help_info.dat"));
			if(guideScreens!= null)
				return guideScreens;
		} catch (Exception e) {
			LogManager.error(LogMessage.create("unexpected error while loading help info"), e);
			e.printStackTrace();
		} finally{
			if(guideScreens == null)
				guideScreens = new GuideScreens();
		}
		return guideScreens;

	}

	/**
	 * Show recent play items
	 * @return the cached recent social activities
	 */
	public List<SocialInfo> getRecentSocialActivityList() {
		// Returns the live list, which a feed response can replace with another list.
		return mListRecentSocialActivities;
	}

	/*
	 * Show recent play items
	 */
	public void updateRecentSocialFeed(final Context cxt) {
		// The null check under the lock keeps a second call from starting another request while
		// one is pending.
		synchronized (this.mListRecentSocialActivities) {

			if(this.mOperatioUpdateRecentSocialFeedActivities == null) {				
				this.mOperatioUpdateRecentSocialFeedActivities = new FindRecentPlayItemOperation(REQUEST_ID_HOME_SOCIAL_FEED, false, cxt, null, FindRecentPlayItemOperation.PaginationType.LIMIT);
				this.mOperatioUpdateRecentSocialFeedActivities.addRequsetObserver(this);
				this.mOperatioUpdateRecentSocialFeedActivities.execute();
			}
		}		
	}
	
	/**
	 * Each call makes its own single-thread executor. shutdown right after schedule still lets the
	 * delayed task run, by the default policy of the JDK scheduled executor, and then the thread
	 * ends. The login call therefore runs on that worker thread, and any exception is printed.
	 */
	public void scheduleCallSilentLogin(int afterSeconds, final Activity activity, final boolean handleShouldSubscribeResponse){
		ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
		Runnable task = new Runnable() {
			public void run() {
				try {
					doSilentLogin(activity, handleShouldSubscribeResponse);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};		
		worker.schedule(task, afterSeconds, TimeUnit.SECONDS);
		worker.shutdown();
		
	}
	
	public void doSilentLogin(Activity activity){
		doSilentLogin(activity, true);
	}
	
	/**
	 * Email and password are used for SIGN_IN and SIGN_UP users, and the stored token for Facebook
	 * users. With no user or any other login type, nothing is sent and the flags keep their
	 * values.
	 */
	public void doSilentLogin(Activity activity, boolean handleShouldSubscribeResponse){
		User user = UserManager.getInstance().getUserAccount();		
		// Set even when no request is sent, so it only affects the next login response.
		this.handleShouldSubscribeResponse = handleShouldSubscribeResponse;
		if (user != null && (user.getLoginType() == AuthenticationMethod.SIGN_IN || user.getLoginType() == AuthenticationMethod.SIGN_UP)) {
			isSilentLoginCalled = true;
			isSilentLoginSucceeded = false;
			isSilentLoginInProgress = true;
			AuthenticateUserOperation signinOperation = new AuthenticateUserOperation(REQUEST_ID_SILENT_LOGIN, user.getEmail(), user.getPassword(), activity, false);
			signinOperation.addRequsetObserver(this);			
			signinOperation.execute();
			
		} else if(user != null && user.getLoginType() == AuthenticationMethod.SIGN_IN_FACEBOOK){
			isSilentLoginCalled = true;
			isSilentLoginSucceeded = false;
			isSilentLoginInProgress = true;
			AuthenticateUserOperation signinOperation = new AuthenticateUserOperation(REQUEST_ID_SILENT_LOGIN_FB, user.getFbAccessToken(), activity, false);
			signinOperation.addRequsetObserver(this);
			signinOperation.execute();
		}
	}

	/**
	 * Dispatches on the request id. The silent login ids are Integers, while the feed and download
	 * check ids are the static strings.
	 */
	@Override
	public void handleRequestFinished(Object requestId, Throwable toThrow,
			Object result) {
		
		if (requestId.equals(REQUEST_ID_SILENT_LOGIN) || requestId.equals(REQUEST_ID_SILENT_LOGIN_FB)) {
			isSilentLoginInProgress = false;
			if(toThrow == null){
				isSilentLoginSucceeded = true;
				if(handleShouldSubscribeResponse){
					// Passes the application context, which is why handleShouldSubscribe adds
					// NEW_TASK to its intent.
					UserManager.getInstance().handleShouldSubscribe(CTApplication.getContext());
				}
			}else{
				isSilentLoginSucceeded = false;
			}
		}else if(requestId == REQUEST_ID_HOME_SOCIAL_FEED) {
			// Show recent play items
			synchronized (this.mListRecentSocialActivities) {
				// A failed or empty response keeps the previously cached list.
				if(toThrow == null && result instanceof PaginationResult && ((PaginationResult)result).getItems().size()>0){
					PaginationResult paginationResult = (PaginationResult) result;
					this.mListRecentSocialActivities = paginationResult.getItems();
					CachingManager.getInstance().saveRecentSocialActivities((ArrayList<SocialInfo>)this.mListRecentSocialActivities);	
				}
				// Cleared on every outcome so a later updateRecentSocialFeed can start a new
				// request.
				mOperatioUpdateRecentSocialFeedActivities = null;
						
			}
		} else if(requestId == REQUEST_ID_CHECK_DOWNLOAD){			
			// Errors that are not CTHttpError produce no message and start no download.
			if(toThrow!=null && toThrow instanceof CTHttpError){									
				int statusCode = ((CTHttpError) toThrow).getStatusCode();
				String errorMsg = ((CTHttpError)toThrow).getErrorMsg();
				// Checks run in order: timeout, -1, 601, 602, 600, then any non-blank server
				// message. With none of these, nothing is shown.
				if (RequestHandler.isRequestTimedOut(statusCode)) {					
					ErrorDialog.showMessageDialog(activityDownloadContent.getString(R.string.attention), activityDownloadContent.getString(R.string.timeout), activityDownloadContent);					
				} else if (statusCode == -1) {
					ErrorDialog.showMessageDialog(activityDownloadContent.getString(R.string.attention), activityDownloadContent.getString(R.string.conn_error), activityDownloadContent);
				} else if(statusCode == 601){
					showRenewBundleDialog(activityDownloadContent, activityDownloadContent.getString(R.string.bundle_exceeded_downloads_limit_alertbutton), activityDownloadContent.getString(R.string.bundle_exceeded_downloads_limit_alertmsg));
				}else if(statusCode == 602){
					showRenewBundleDialog(activityDownloadContent, activityDownloadContent.getString(R.string.bundle_exceeded_downloads_limit_alertbutton), activityDownloadContent.getString(R.string.bundle_exceeded_streams_limit_alertmsg));
				}else if(statusCode == 600){
					showRenewBundleDialog(activityDownloadContent, activityDownloadContent.getString(R.string.bundle_exceeded_downloads_limit_alertbutton), activityDownloadContent.getString(R.string.bundle_package_expired_alertmsg));				
				}else if(!Utilities.isNullString(errorMsg)) {
					ErrorDialog.showMessageDialog(null, errorMsg, activityDownloadContent);
				}
			}else if(toThrow == null){
				// Only a successful check starts the download, using the content and activity
				// stored by downloadContent.
				doDownloadContent(contentToDownload, activityDownloadContent);
			}			
		}
	}
	
	/**
	 * Cancellation changes no state. Silent login flags stay as they were.
	 */
	@Override
	public void requestCanceled(Integer requestId, Throwable toThrow) {
		
	}	
	@Override
	public void updateStatus(Integer requestId, String msg) {
		// No Implementation		
	}
	
	public int getNumberOfUnreadNotifications() {
		return this.numberOfUnreadNotifications;
	}
	
	/**
	 * The new count is written to the cache as well as kept in memory.
	 */
	public void setNumberOfUnreadNotifications(int numberOfUnreadNotifications) {
		this.numberOfUnreadNotifications = numberOfUnreadNotifications;
		
		CachingManager.getInstance().saveNumberOfUnreadNotifications(numberOfUnreadNotifications);
	}
	
	/**
	 * Orders playlists by name in the default locale, ignoring case. Names must be non-null.
	 */
	private static final Comparator<Playlist> COMPARTOR_PLAYLIST = new Comparator<Playlist>() {
		@Override
		public int compare(Playlist object1, Playlist object2) {
			return object1.getName().toLowerCase(Locale.getDefault()).compareTo((object2.getName()).toLowerCase(Locale.getDefault()));
		}
	}; 

}
