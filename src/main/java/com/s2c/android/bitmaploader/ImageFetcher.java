package com.s2c.android.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalrodor.mazika.android.model.User;
import com.dalrodor.mazika.android.model.robbocon.AlbumInfo;
import com.dalrodor.mazika.android.model.robbocon.ArtistInfo;
import com.dalrodor.mazika.android.model.robbocon.CategoryInfo;
import com.dalrodor.mazika.android.model.robbocon.Content;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Loads the app's images from their URLs. The downloaded bytes are kept in an HTTP cache folder
 * (one file per URL), and decoded at the size of the image configuration.
 */
public class ImageFetcher extends ImageWorker {
	private static final String TAG = "ImageFetcher";
	private static final long HTTP_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

	/**
	 * The server's image of a stored file (user photos, ad images), resized to the target size.
	 */
	private static final String RESIZE_URL = "http://203.0.113.14/maz-web/api/file/resize/{hash}?reszieMode=ASPECT_FIT&targetWidth={width}&targetHeight={height}";

	private File mHttpCacheDir;

	public ImageFetcher(Context context, File httpCacheDir) {
		super(context);
		mHttpCacheDir = httpCacheDir;
	}

	/**
	 * Points the HTTP cache at this folder and opens the image cache's disk cache again, after
	 * the data folders were made anew.
	 */
	public void initDiskCache(File httpCacheDir) {
		mHttpCacheDir = httpCacheDir;
		new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
	}

	public void loadUserImage(User user, ImageView imageView, ImageConfiguration config) {
		loadImage(user != null ? getResizeUrl(user.getPhotoHash(), config) : null, imageView, config, false);
	}

	public void loadAlbumCover(AlbumInfo album, ImageView imageView, ImageConfiguration config) {
		loadImage(album != null ? fillSize(album.getAlbumImage(), config) : null, imageView, config, false);
	}

	public void loadArtistImage(ArtistInfo artist, ImageView imageView, ImageConfiguration config) {
		loadImage(fillSize(artist.getImage(), config), imageView, config, false);
	}

	public void loadRadioImage(CategoryInfo radioChannel, ImageView imageView, ImageConfiguration config) {
		loadImage(fillSize(radioChannel.getImageUrl(), config), imageView, config, false);
	}

	/**
	 * The song's preview image, for songs without an album.
	 */
	public void loadSongPreviewImage(Content song, ImageView imageView, ImageConfiguration config) {
		loadImage(fillSize(song.getPreviewUrl(), config), imageView, config, false);
	}

	/**
	 * A null url shows the configuration's placeholder.
	 */
	public void loadBannerImage(ImageView imageView, Context context, String url, ImageConfiguration config) {
		loadImage(getBannerImageUrl(url, config), imageView, config, false);
	}

	/**
	 * An internal ad's image, stored on the server under its checksum.
	 */
	public void loadAdImage(String checkSum, ImageView imageView, ImageConfiguration config) {
		loadImage(getResizeUrl(checkSum, config), imageView, config, false);
	}

	/**
	 * The banner URL with its size placeholders filled from the configuration; unchanged when
	 * there is no configuration.
	 */
	public static String getBannerImageUrl(String url, ImageConfiguration config) {
		return config != null ? fillSize(url, config) : url;
	}

	/**
	 * Fills the {width} and {height} placeholders and escapes spaces; null stays null.
	 */
	private static String fillSize(String url, ImageConfiguration config) {
		if (url == null) {
			return null;
		}
		return url.replace("{width}", "" + config.getWidth()).replace("{height}", "" + config.getHeight()).replaceAll(" ", "%20");
	}

	/**
	 * Null when there is no hash (e.g. a user without a photo), so the placeholder is shown.
	 */
	private static String getResizeUrl(String hash, ImageConfiguration config) {
		return Utilities.isNullString(hash) ? null : fillSize(RESIZE_URL.replace("{hash}", hash), config);
	}

	/**
	 * Downloads the image (or takes it from the HTTP cache) and decodes it. Null on any failure.
	 */
	@Override
	protected Bitmap processBitmap(Object data, ImageConfiguration config) {
		File file = downloadToHttpCache(fillSize(String.valueOf(data), config));
		return file != null ? ImageCache.decodeSampledBitmapFromFile(file, config) : null;
	}

	private File downloadToHttpCache(String url) {
		File file = new File(mHttpCacheDir, Utilities.md5Hash(url));
		if (file.exists()) {
			return file;
		}
		CTHttpResponse response = new ServerConnection().sendRequestToServer(url, "GET", null, null, null, null,
				ServerConnection.ResponseType.RESP_TYPE_INPUST_STREAM);
		InputStream in = (InputStream) response.response;
		if (response.error != null || response.statusCode != HttpURLConnection.HTTP_OK) {
			Logger.instance().v(TAG, "Download failed [" + url + "] " + response.statusCode + " " + response.errorMessage, false);
			IOUtils.closeQuietly(in);
			return null;
		}
		File tempFile = null;
		try {
			// Written under another name first, so a half-written file is never taken as cached.
			tempFile = File.createTempFile(file.getName(), ".tmp", mHttpCacheDir);
			FileUtils.copyInputStreamToFile(in, tempFile);
			if (!tempFile.renameTo(file)) {
				tempFile.delete();
			}
		} catch (IOException e) {
			Logger.instance().v(TAG, "Download failed [" + url + "] " + e, false);
			IOUtils.closeQuietly(in);
			if (tempFile != null) {
				tempFile.delete();
			}
			return null;
		}
		ImageCache.trimFolder(mHttpCacheDir, HTTP_CACHE_SIZE);
		return file.exists() ? file : null;
	}
}
