/*
 * Persists app data as Java-serialized files under the Engine.DataFolder directories and reads it
 * back. It also stores PNG images and builds download file paths. Each typed save/load pair builds
 * a File from a fixed folder and a fixed or derived name, then goes through the static saveObject
 * and loadOject, so the two halves of a pair must agree on folder and name. Freshness is judged by
 * file modification time: both saveObject and loadOject stamp the file with the current time, and
 * isObjectCachedAndNotExpired compares that stamp with an hour limit. Most loaders swallow
 * failures and return null or a default instead of throwing.
 */
package com.dalrodor.mazika.android.controller.managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.model.AppConfiguration;
import com.dalrodor.mazika.android.model.Configuration;
import com.dalrodor.mazika.android.model.DownloadQueueItem;
import com.dalrodor.mazika.android.model.Notification;
import com.dalrodor.mazika.android.model.SocialInfo;
import com.dalrodor.mazika.android.model.robbocon.Collection;
import com.dalrodor.mazika.android.model.robbocon.CollectionCachingInfo;
import com.dalrodor.mazika.android.model.robbocon.CollectionInfo;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.HomeCollectionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import net.cysalix.android.common.helper.Utilities;

public class CachingManager {

	/**
	 * Single shared instance, created lazily by getInstance; the constructor is protected, so
	 * subclasses can still be created.
	 */
	protected static CachingManager self;

	public static CachingManager getInstance() {
		if (self == null)
			self = new CachingManager();
		return self;
	}

	protected CachingManager() {
	}


	/**
	 * A missing file gives false. An existing file is fresh while its last-modified time plus the
	 * allowed hours is not earlier than now. Example: expireInHours 168 gives 168*60*60*1000 =
	 * 604,800,000 ms, so a file stamped seven days and one millisecond ago is expired.
	 * expireInHours is a long, so the product is computed in long arithmetic.
	 */
	protected boolean isObjectCachedAndNotExpired(long expireInHours, File objectFile) {
		boolean expired = false;
		boolean exist = objectFile.exists();
		if (exist) {
			long filemodifiedTime = objectFile.lastModified();
			Date currentDate = new Date();
			long validPeriodInMillis = expireInHours * 60 * 60 * 1000;
			// The test is strict, so a file whose limit falls exactly on the current millisecond
			// still counts as valid.
			if (filemodifiedTime + validPeriodInMillis < currentDate.getTime()) expired = true;
		}
		return exist && !expired;
	}

	/**
	 * Serializes the object into the file, replacing earlier contents, and stamps the modified
	 * time so expiry counts from this save. The stream is closed even if writeObject throws, and
	 * the IOException then reaches the caller.
	 */
	public static void saveObject(Serializable object, File objectFile) throws IOException {
		ObjectOutputStream outputStream;
		outputStream = new ObjectOutputStream(new FileOutputStream(objectFile));
		try {
			outputStream.writeObject(object);
			objectFile.setLastModified(new Date().getTime());
		} finally {
			outputStream.close();
		}
		// The stamp is set again after close, because closing flushes the remaining bytes, which
		// can update the modified time.
		objectFile.setLastModified(new Date().getTime());
	}

	/**
	 * Returns null when the file does not exist. Otherwise it deserializes one object and touches
	 * the file, so a read also restarts its expiry window. Read and cast errors propagate to the
	 * caller.
	 */
	public static Serializable loadOject(File objectFile) throws Exception {
		Object cachedObject = null;
		if (objectFile.exists()) {
			ObjectInputStream inputStream;
			FileInputStream fileStream = new FileInputStream(objectFile);
			try {
				inputStream = new ObjectInputStream(fileStream);
				cachedObject = inputStream.readObject();
			} finally {
				fileStream.close();
			}
			objectFile.setLastModified(new Date().getTime());
		}
		return (Serializable) cachedObject;
	}

	//******************** Collection Data ********************//

	public boolean isCollectionCachedAndNotExpired(CollectionCachingInfo collectionCachingInfo) {
		// The folder comes from getCollectionInfoPersistingDirectory and the name from
		// generateUniqueFilename, the same pair that save, load and delete use.
		File dataFile = new File(getCollectionInfoPersistingDirectory(collectionCachingInfo.getCollectionInfo()), collectionCachingInfo.generateUniqueFilename());
		return isObjectCachedAndNotExpired(collectionCachingInfo.getExpireAfterInHours(), dataFile);
	}

	/**
	 * On a write failure the error is printed and swallowed when the target is the collection
	 * cache folder. It is rethrown when the target is the app-data folder used for home
	 * collections.
	 */
	public void saveCollection(CollectionCachingInfo collectionCachingInfo, Collection<?> collection) throws IOException {
		File saveToFolder = getCollectionInfoPersistingDirectory(collectionCachingInfo.getCollectionInfo());
		File saveToFile = new File(saveToFolder, collectionCachingInfo.generateUniqueFilename());
		try {
			CachingManager.saveObject(collection, saveToFile);
		} catch (IOException ex) {
			ex.printStackTrace();
			if (saveToFolder != Engine.DataFolder.COLLECTION_CACH) throw ex;
		}
	}

	/**
	 * Home collections (HomeCollectionInfo) go to APP_DATA and every other collection goes to
	 * COLLECTION_CACH. All collection methods route through here, so changing this rule moves
	 * every collection file at once.
	 */
	private File getCollectionInfoPersistingDirectory(CollectionInfo collectionInfo) {
		File persistingDirectory = Engine.DataFolder.COLLECTION_CACH;
		if (collectionInfo instanceof HomeCollectionInfo) {
			persistingDirectory = Engine.DataFolder.APP_DATA;
		}
		return persistingDirectory;
	}

	public void deleteCollection(CollectionCachingInfo collectionCachingInfo) {
		new File(getCollectionInfoPersistingDirectory(collectionCachingInfo.getCollectionInfo()), collectionCachingInfo.generateUniqueFilename()).delete();
	}


	/**
	 * Any failure, including a bad cast, deletes the file and returns null, so a later
	 * isCollectionCachedAndNotExpired reports no cache. A missing file also yields null, without a
	 * deletion.
	 */
	public Collection<?> loadCollection(CollectionCachingInfo collectionCachingInfo) {
		File objectFile = new File(getCollectionInfoPersistingDirectory(collectionCachingInfo.getCollectionInfo()), collectionCachingInfo.generateUniqueFilename());
		Collection collection;
		try {
			collection = (Collection<?>) loadOject(objectFile);
		} catch (Throwable t) {
			LogManager.info("Error loading collection data file:" + objectFile.getAbsolutePath());
			t.printStackTrace();
			objectFile.delete();
			collection = null;
		}
		return collection;
	}


	//******************** Content Data ********************//

	public Content loadContent(String contentCode, boolean isDownload) throws Exception {
		// Download info lives in DOWNLOADS_INFO and other content in CONTENT_CACH, with the
		// content code as the file name. Unlike most loaders here, errors are thrown to the
		// caller.
		return (Content) loadOject(new File(isDownload ? Engine.DataFolder.DOWNLOADS_INFO : Engine.DataFolder.CONTENT_CACH, contentCode));
	}


	public boolean isContentCachedAndNotExpired(String contentCode, boolean isDownload) {
		File dataFile = new File(isDownload ? Engine.DataFolder.DOWNLOADS_INFO : Engine.DataFolder.CONTENT_CACH, contentCode);
		// Content stays fresh for 24*7 = 168 hours, one week after its last save or load.
		return isObjectCachedAndNotExpired(24 * 7, dataFile);
	}


	public void saveContent(Content content, boolean isDownload) {
		// The file is named by content.getCode(), which must match the contentCode later passed to
		// loadContent and isContentCachedAndNotExpired.
		File saveToFile = new File(isDownload ? Engine.DataFolder.DOWNLOADS_INFO : Engine.DataFolder.CONTENT_CACH, content.getCode());
		try {
			CachingManager.saveObject(content, saveToFile);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	//******************** Notifications ********************//

	public void saveNumberOfUnreadNotifications(int numberOfNotis) {
		File saveToFile = new File(Engine.DataFolder.USER_DATA, "notifications_unread_number.dat");
		try {
			// The int is autoboxed to an Integer, which loadNumberOfUnreadNotifications casts
			// back.
			CachingManager.saveObject(numberOfNotis, saveToFile);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the file is missing or cannot be read.
	 */
	public int loadNumberOfUnreadNotifications() {
		int numberOfNotifications = 0;
		try {
			Serializable numOfNots = loadOject(new File(Engine.DataFolder.USER_DATA, "notifications_unread_number.dat"));
			if (numOfNots != null)
				numberOfNotifications = ((Integer) numOfNots).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return numberOfNotifications;
	}

	//************************** SYSTEM CONFIGURATION ******************//

	public void saveConfiguration(Configuration sysConfig) {
		File saveToFile = new File(Engine.DataFolder.USER_DATA, "system_config.dat");
		try {
			CachingManager.saveObject(sysConfig, saveToFile);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Never returns null: a missing or unreadable file yields a new Configuration.
	 */
	public Configuration loadConfiguration() {
		Configuration sysConfig = null;
		try {
			Serializable configObj = loadOject(new File(Engine.DataFolder.USER_DATA, "system_config.dat"));

			if (configObj != null)
				sysConfig = (Configuration) configObj;
			else
				sysConfig = new Configuration();

		} catch (Exception e) {
			e.printStackTrace();
			sysConfig = new Configuration();
		}
		return sysConfig;

	}

	//************************** Browsing Cat ******************//

	public void saveBrowsingId(String catID) {
		File saveToFile = new File(Engine.DataFolder.USER_DATA, "browsing_cat_id.dat");
		try {
			CachingManager.saveObject(catID, saveToFile);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Returns null when nothing was saved or reading fails.
	 */
	public String loadBrowsingId() {
		String catID = null;
		try {
			Serializable configObj = loadOject(new File(Engine.DataFolder.USER_DATA, "browsing_cat_id.dat"));

			if (configObj != null)
				catID = (String) configObj;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return catID;

	}

	//************************** NOTIFICATIONS ******************//

	public void saveNotifications(ArrayList<Notification> notification) {
		File saveToFile = new File(Engine.DataFolder.USER_DATA, "notifications_list.dat");
		try {
			CachingManager.saveObject(notification, saveToFile);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Returns null if nothing was saved or reading fails. Because of type erasure, the unchecked
	 * cast does not check element types.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Notification> loadNotifications() {
		ArrayList<Notification> notificationObj = null;

		try {
			Serializable sysNotifi = loadOject(new File(Engine.DataFolder.USER_DATA, "notifications_list.dat"));
			if (sysNotifi != null)
				notificationObj = (ArrayList<Notification>) sysNotifi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notificationObj;
	}

	//************************** RECENT ACTIVITY And SHARE ******************//

	public void saveRecentSocialActivities(ArrayList<SocialInfo> notification) {
		// Unlike the other lists, these are stored in CONTENT_CACH rather than USER_DATA.
		File saveToFile = new File(Engine.DataFolder.CONTENT_CACH, "recent_social_activities.dat");
		try {
			CachingManager.saveObject(notification, saveToFile);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<SocialInfo> loadRecentSocialActivities() {
		ArrayList<SocialInfo> socialInfoObj = null;
		try {
			socialInfoObj = (ArrayList<SocialInfo>) loadOject(new File(Engine.DataFolder.CONTENT_CACH, "recent_social_activities.dat"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return socialInfoObj;
	}


	public void saveDownloadList(ArrayList<DownloadQueueItem> downloadList, String userID) {
		// There is one file per user id, so loadDownloadList must receive the same userID string.
		File saveToFile = new File(Engine.DataFolder.DOWNLOADS_INFO, "download_list_" + userID + ".dat");
		try {
			CachingManager.saveObject(downloadList, saveToFile);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<DownloadQueueItem> loadDownloadList(String userID) {
		ArrayList<DownloadQueueItem> downloadListObj = null;
		try {
			File saveToFile = new File(Engine.DataFolder.DOWNLOADS_INFO, "download_list_" + userID + ".dat");
			downloadListObj = (ArrayList<DownloadQueueItem>) loadOject(saveToFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadListObj;
	}

	public void saveAppConfigration(AppConfiguration appConfig) {
		File saveToFile = new File(Engine.DataFolder.APP_DATA, "app_config.dat");
		try {
			CachingManager.saveObject(appConfig, saveToFile);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Catches Throwable, so even errors are logged by class name only, and null is returned.
	 */
	public AppConfiguration loadAppConfiguration() {
		AppConfiguration objAppConfig = null;
		try {
			objAppConfig = (AppConfiguration) loadOject(new File(Engine.DataFolder.APP_DATA, "app_config.dat"));
		} catch (Throwable t) {
			LogManager.error("failed to load cached app configuration" + t.getClass().getSimpleName());
		}
		return objAppConfig;
	}

	//******************** Images ********************//

	public enum ImageType {
		SMALL_IMAGE, LARGE_IMAGE
	}

	/**
	 * Save downloaded image to Images Folder
	 */
	public void saveImage(Bitmap bmp, String filename) {

		try {
			// The file name is Utilities.md5Hash of the given name. loadImage hashes the same way,
			// so both must receive the identical string.
			File saveFile = new File(Engine.DataFolder.IMAGE_CACHE, Utilities.md5Hash(filename));
			FileOutputStream out = new FileOutputStream(saveFile);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Load Image from image cached folder
	 */
	public Bitmap loadImage(String filename) {
		Bitmap bmp = null;

		try {
			File loadFile = new File(Engine.DataFolder.IMAGE_CACHE, Utilities.md5Hash(filename));

			// Returns null for a missing file or an undecodable one, since
			// BitmapFactory.decodeStream returns null when it cannot decode.
			if (loadFile.exists()) {
				FileInputStream in = new FileInputStream(loadFile);
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}


	//******************** Downloads ********************//

	/**
	 * Provide file object to download item
	 */
	public File getContentOnDeviceFile(Content collection) {
		// Only builds the File object; nothing is created or checked on disk. The name is the
		// content's name plus ".mp3", so two contents with the same name map to one file.
		File f = null;
		String destinationFilename = collection.getName() + ".mp3";

		f = new File(Engine.DataFolder.DOWNLOADS + destinationFilename);

		return f;
	}

}
