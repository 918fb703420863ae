package com.s2c.android.bitmaploader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Two levels of cache for loaded images: a memory LRU cache of drawables, and a disk cache of
 * compressed bitmaps, one file per key (named by the MD5 of the key) in the folder of the
 * parameters. One cache lives per FragmentManager, held by a retained fragment so it survives
 * configuration changes.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";
	private static final String FRAGMENT_TAG = "ImageCache";

	private static final long DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
	private static final int COMPRESS_QUALITY = 70;

	/**
	 * Where addBitmapToCache keeps an entry.
	 */
	public enum MemoryOrDesk {
		BOTH, DESK_CACHE_ONLY
	}

	private final ImageCacheParams mCacheParams;
	private LruCache<String, BitmapDrawable> mMemoryCache;
	private File mDiskCacheDir;
	private final Object mDiskCacheLock = new Object();
	private boolean mDiskCacheStarting = true;

	/**
	 * The memory cache is set up at once (when the parameters enable it); the disk cache only in
	 * initDiskCache, off the main thread.
	 */
	private ImageCache(ImageCacheParams cacheParams) {
		mCacheParams = cacheParams;
		if (cacheParams.memoryCacheEnabled) {
			mMemoryCache = new LruCache<String, BitmapDrawable>(cacheParams.memCacheSize) {
				@Override
				protected int sizeOf(String key, BitmapDrawable value) {
					int size = value.getBitmap().getByteCount() / 1024;
					return size == 0 ? 1 : size;
				}
			};
		}
	}

	/**
	 * The cache of this FragmentManager, made with these parameters the first time.
	 */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			fragmentManager.beginTransaction().add(retainFragment, FRAGMENT_TAG).commitAllowingStateLoss();
		}
		if (retainFragment.imageCache == null) {
			retainFragment.imageCache = new ImageCache(cacheParams);
		}
		return retainFragment.imageCache;
	}

	/**
	 * Opens the disk cache in the folder the parameters name now, and wakes the loads waiting
	 * for it.
	 */
	public void initDiskCache() {
		synchronized (mDiskCacheLock) {
			mDiskCacheDir = mCacheParams.diskCacheDir;
			mDiskCacheStarting = false;
			mDiskCacheLock.notifyAll();
		}
	}

	public void addBitmapToCache(String key, BitmapDrawable value, MemoryOrDesk memoryOrDesk) {
		if (memoryOrDesk == MemoryOrDesk.BOTH && mMemoryCache != null) {
			mMemoryCache.put(key, value);
		}
		synchronized (mDiskCacheLock) {
			if (mDiskCacheDir == null) {
				return;
			}
			File file = new File(mDiskCacheDir, Utilities.md5Hash(key));
			if (file.exists()) {
				return;
			}
			Bitmap bitmap = value.getBitmap();
			// PNG keeps the transparency of circled images.
			Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					bitmap.compress(format, COMPRESS_QUALITY, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				Logger.instance().v(TAG, "addBitmapToCache - " + e, false);
				file.delete();
			}
			trimFolder(mDiskCacheDir, DISK_CACHE_SIZE);
		}
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return mMemoryCache != null ? mMemoryCache.get(key) : null;
	}

	/**
	 * Waits until the disk cache is open. The image is decoded at the configuration's size, into
	 * its inBitmap when it has one.
	 */
	public Bitmap getBitmapFromDiskCache(String key, ImageConfiguration config) {
		synchronized (mDiskCacheLock) {
			while (mDiskCacheStarting) {
				try {
					mDiskCacheLock.wait();
				} catch (InterruptedException e) {
				}
			}
			if (mDiskCacheDir != null) {
				File file = new File(mDiskCacheDir, Utilities.md5Hash(key));
				if (file.exists()) {
					return decodeSampledBitmapFromFile(file, config);
				}
			}
		}
		return null;
	}

	/**
	 * Empties the memory cache. Both an activity that stops (false) and one that is destroyed
	 * (true) only drop the entries; the bitmaps are not recycled, as views may still show them.
	 */
	public void clearMemoryCache(boolean isDestroying) {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
	}

	/**
	 * Empties the memory cache and deletes every file of the disk cache.
	 */
	public void clearCache() {
		clearMemoryCache(false);
		synchronized (mDiskCacheLock) {
			if (mDiskCacheDir != null) {
				File[] files = mDiskCacheDir.listFiles();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Nothing to do: each entry is written and closed when it is added.
	 */
	public void flush() {
	}

	/**
	 * Stops using the disk cache.
	 */
	public void close() {
		synchronized (mDiskCacheLock) {
			mDiskCacheDir = null;
		}
	}

	/**
	 * Decodes the file scaled down (by a power of two) to no less than the configuration's size,
	 * into its inBitmap when the image fits in it. Null when the file is not an image.
	 */
	static Bitmap decodeSampledBitmapFromFile(File file, ImageConfiguration config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = calculateInSampleSize(options, config.getWidth(), config.getHeight());
		options.inJustDecodeBounds = false;
		if (config.getInBitmapConfig() != null) {
			options.inPreferredConfig = config.getInBitmapConfig();
		}
		if (config.getInBitmap() != null) {
			options.inMutable = true;
			options.inBitmap = config.getInBitmap();
			try {
				return BitmapFactory.decodeFile(file.getPath(), options);
			} catch (IllegalArgumentException e) {
				// The image does not fit in the bitmap: decode into a new one.
				options.inBitmap = null;
			}
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Deletes the oldest files of the folder until its files take no more than maxSize bytes.
	 */
	static void trimFolder(File folder, long maxSize) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		if (size <= maxSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		for (int i = 0; i < files.length && size > maxSize; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}

	/**
	 * The settings of a cache. One instance is shared by the app and changed before each cache is
	 * made, so a cache reads memoryCacheEnabled when it is made and the folder when its disk cache
	 * is opened.
	 */
	public static class ImageCacheParams {
		private int memCacheSize;
		private File diskCacheDir;
		public boolean memoryCacheEnabled = true;

		public void setDiskCacheDir(File diskCacheDir) {
			this.diskCacheDir = diskCacheDir;
		}

		/**
		 * Sets the memory cache to this part (e.g. 0.10f) of the heap the app may use.
		 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/**
	 * A fragment without a view that keeps the cache across configuration changes.
	 */
	public static class RetainFragment extends Fragment {
		private ImageCache imageCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
