/*
 * Loads bitmaps off the UI thread and delivers them either into an ImageView (as image or
 * background) or to an ImageLoadingObserver. Each request checks the ImageCache memory layer
 * first; on a miss, a BitmapWorkerTask tries the disk cache and then the subclass's processBitmap,
 * and can blur, round and cache the result. View requests link their task to the view through a
 * placeholder AsyncDrawable, so a later request for that view can find and cancel it; observer
 * requests are tracked in activeObserverList instead. Tasks block on mPauseWorkLock while work is
 * paused. No caching happens until addImageCache sets mImageCache, and cache maintenance runs on
 * CacheAsyncTask.
 */
package com.s2c.android.bitmaploader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.view.BlurImage;
import com.dalrodor.mazika.android.view.MazikaApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.cysalix.android.common.helper.Utilities;

public abstract class ImageWorker {
	private static final String TAG = "ImageWorker";
	private static final int FADE_IN_TIME = 500;

	private ImageCache.ImageCacheParams mImageCacheParams;
	private ImageCache mImageCache;

	protected Resources mResources;
	private boolean mFadeInBitmap = true;
	private boolean mExitTasksEarly = false;
	protected boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();
	/**
	 * Observer-bound tasks still pending. The observer loadImage adds them; they are removed on
	 * completion in updateImageObserver or when maintainObserverListAndTaskExist cancels them.
	 */
	private List<BitmapWorkerTask> activeObserverList;

	protected ImageWorker(Context context) {
		mResources = context.getResources();
		activeObserverList = new ArrayList<ImageWorker.BitmapWorkerTask>();
	}

	/**
	 * Walks backwards so that removing entry i does not shift entries not yet visited. Tasks with
	 * no observer are cancelled and dropped. For this observer, a task with the same key object
	 * ends the scan with true. With concurrent requests off, a task for another key is cancelled
	 * and dropped. Example: tasks for k1 and k2 exist and k3 is requested, so both are cancelled
	 * and the result is false.
	 */
	private boolean maintainObserverListAndTaskExist(
			ImageLoadingObserver observer, Object key) {
		boolean isTaskExist = false;
		for (int i = (activeObserverList.size() - 1); i >= 0; i--) {
			BitmapWorkerTask task = activeObserverList.get(i);
			if (task.getAttachedImageObserver() == null) {
				task.cancel(true);
				activeObserverList.remove(i);
			} else if (task.getAttachedImageObserver() == observer) {
				if (task.getKey() == key) {
					isTaskExist = true;
					break;
				} else if (task.getAttachedImageObserver() == observer
						&& task.getKey() != key && !observer.isAllowConcurrentRequests()) {
					task.cancel(true);
					activeObserverList.remove(i);
				}
			}
		}
		return isTaskExist;
	}

	/**
	 * A null URL only shows the config's loading bitmap, if there is one, and starts no work.
	 */
	public void loadImage(String data, ImageView imageView,
			ImageConfiguration config, boolean setImgAsBg) {
		if (data == null) {
			if (config != null && config.getLoadingBitmap() != null) {
				if (setImgAsBg) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						imageView.setBackgroundDrawable(new BitmapDrawable(
								config.getContext().getResources(), config
										.getLoadingBitmap()));
					else
						imageView.setBackground(new BitmapDrawable(config
								.getContext().getResources(), config
								.getLoadingBitmap()));
				} else {
					imageView.setImageBitmap(config.getLoadingBitmap());

				}
			}
			return;
		}
		// Only logs when the URL contains this marker string; loading is unaffected.
		if (data.indexOf("9a0230c5f15f55e91c9dde436ccbe813") != -1)
		{
			LogManager.info("loading banner image 9a0230c5f15f55e91c9dde436ccbe813");

		}
		// With a config, the memory lookup uses the blur-aware key, so blurred and plain versions
		// of one URL are cached apart.
		BitmapDrawable value = mImageCache != null ? mImageCache.getBitmapFromMemCache(config != null ? getCachingKey(data, config) : data) : null;

		if (value != null) {
			if (setImgAsBg) {
				imageView.setBackground(value);
			} else {
				imageView.setImageDrawable(value);
			}
		} else if (cancelPotentialWork(data, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView,
					config, setImgAsBg);
			// The placeholder is installed before the task runs, so getBitmapWorkerTask can find
			// the task through the view straight away.
			final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources,
					config.getLoadingBitmap(), task);
			if (setImgAsBg) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					imageView.setBackground(asyncDrawable);
				else
					imageView.setBackgroundDrawable(asyncDrawable);

			} else {
				imageView.setImageDrawable(asyncDrawable);

			}
			task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, data);
		}
	}

	/**
	 * A blurred config appends ".blur"; for example, "img/a.jpg" becomes "img/a.jpg.blur".
	 * Otherwise the URL itself is the key.
	 */
	public String getCachingKey(String imageUrl, ImageConfiguration config) {
		return imageUrl + (config.isBlurred() ? ".blur" : "");
	}

	public void loadImage(Object key, String imageUrl,
			ImageConfiguration config, ImageLoadingObserver imageObserver) {
		if (imageUrl != null) {
			// Fills the size placeholders and encodes spaces. With width 200 and height 100,
			// "p/{width}x{height}/a b.jpg" becomes "p/200x100/a%20b.jpg". A memory hit is
			// delivered to the observer synchronously. A null URL does nothing, and the observer
			// is never called.
			imageUrl = imageUrl.replace("{width}", ""+config.getWidth()).replace("{height}", ""+config.getHeight()).replaceAll(" ", "%20");
			BitmapDrawable value = mImageCache != null ? mImageCache
					.getBitmapFromMemCache(getCachingKey(imageUrl, config))
					: null;
			if (value != null) {
				imageObserver.handleImageLoaded(key, imageUrl, value);
			} else {
				boolean isTaskExist = maintainObserverListAndTaskExist(
						imageObserver, key);
				if (!isTaskExist) {
					BitmapWorkerTask task = new BitmapWorkerTask(key,
							imageObserver, config);
					activeObserverList.add(task);
					task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR,
							imageUrl);
				}
			}
		}
	}

	public void addImageCache(FragmentManager fragmentManager,
			ImageCache.ImageCacheParams cacheParams) {
		mImageCacheParams = cacheParams;
		mImageCache = ImageCache.getInstance(fragmentManager,
				mImageCacheParams);
		// Opens the disk cache on a background thread so the caller is not blocked.
		new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * Also unpauses, so tasks waiting on the lock wake, see the flag and skip loading.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	protected abstract Bitmap processBitmap(Object data, ImageConfiguration config);

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public static void cancelWork(ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			bitmapWorkerTask.cancel(true);

		}
	}

	/**
	 * Returns true when the caller should start a new task, either because the view had none or
	 * because its task was for other data and has been cancelled.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.imageUrl;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData == null || !bitmapData.equals(data)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);

			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}


	/**
	 * Checks the foreground drawable first and then the background, the two places loadImage can
	 * put an AsyncDrawable.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			} else {
				final Drawable background = imageView.getBackground();
				if (background instanceof AsyncDrawable) {
					final AsyncDrawable asyncDrawable = (AsyncDrawable) background;
					return asyncDrawable.getBitmapWorkerTask();
				}
			}
		}
		return null;
	}


	/**
	 * Placeholder drawable that lets a view lead back to its loading task.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			// Returns null once the task has been garbage collected.
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Each constructor binds the task to exactly one target: a weakly held ImageView, or an
	 * observer with its key.
	 */
	private class BitmapWorkerTask extends
			AsyncTask<Object, Void, BitmapDrawable> {
		private final WeakReference<ImageView> imageViewReference;
		private final ImageLoadingObserver imageObserverReference;
		private String imageUrl;
		private boolean setImageAsBackground;
		private ImageConfiguration imageConfig;
		private Object key;

		public Object getKey() {
			return key;
		}

		public BitmapWorkerTask(Object key, ImageLoadingObserver imageObserver,
				ImageConfiguration imageConfig) {
			imageViewReference = null;
			imageObserverReference = imageObserver;
			this.imageConfig = imageConfig;
			this.key = key;
		}

		public BitmapWorkerTask(ImageView imageView,
				ImageConfiguration imageConfig, boolean setImageAsBackground) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			imageObserverReference = null;
			this.imageConfig = imageConfig;
			this.setImageAsBackground = setImageAsBackground;
		}

		/**
		 * Sets imageUrl so cancelPotentialWork can compare URLs while the task runs. At the end it
		 * is replaced by the caching key, which onPostExecute then uses.
		 */
		protected BitmapDrawable doInBackground(String data) {
			
			if (data.indexOf("9a0230c5f15f55e91c9dde436ccbe813") != -1)
			{
				LogManager.info("loading banner doInBackground  9a0230c5f15f55e91c9dde436ccbe813");

			}
			this.imageUrl = data;
			String caching = getCachingKey(imageUrl, imageConfig);
	        Bitmap bitmap = null;
	        BitmapDrawable drawable = null;

			// Blocks while paused and wakes through notifyAll in setPauseWork or onCancelled.
			synchronized (mPauseWorkLock) {
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {}
				}
			}
			// Skips the disk when the task is cancelled, has lost its target or must exit early.
			if (mImageCache != null && !isCancelled()
					&& (getAttachedImageView() != null || getAttachedImageObserver() != null)
					&& !mExitTasksEarly) {
				bitmap = mImageCache.getBitmapFromDiskCache(caching,imageConfig);

				// For a blurred config with no cached blurred copy, takes the plain image from
				// disk and blurs it with radius 30.
				if (bitmap == null && !isCancelled() && imageConfig.isBlurred()) {
					bitmap = mImageCache.getBitmapFromDiskCache(imageUrl,imageConfig);

					if (bitmap != null && !isCancelled()) {
						bitmap = BlurImage.fastblur(MazikaApplication
								.getContext(), bitmap, 30);
					}
				}
			}

			if (bitmap == null && !isCancelled()
					&& (getAttachedImageView() != null || getAttachedImageObserver() != null)
					&& !mExitTasksEarly) {
				// Last resort is the subclass fetch, blurred the same way when the config asks for
				// it.
				bitmap = processBitmap(this.imageUrl, imageConfig);
				if (imageConfig.isBlurred() && bitmap != null && !isCancelled()) {
					bitmap = BlurImage.fastblur(MazikaApplication
							.getContext(), bitmap, 30);
				}
			}

			if (!isCancelled() && bitmap != null) {
				if (!isCancelled() && imageConfig.isCircled())
					bitmap = Utilities.getRoundedShape(bitmap,
							bitmap.getWidth());
				if (!isCancelled()) {
					if (Utils.hasHoneycomb()) {
						drawable = new BitmapDrawable(mResources, bitmap);
					} else {
						// Before Honeycomb the result is wrapped in RecyclingBitmapDrawable; from
						// Honeycomb on, a plain BitmapDrawable is used.
						drawable = new RecyclingBitmapDrawable(mResources,bitmap);
					}
				}
				// When the config supplies an inBitmap, the result goes only to the disk cache;
				// otherwise it goes to memory and disk.
				if (!isCancelled() && mImageCache != null && imageConfig.getInBitmap() == null) {
					mImageCache.addBitmapToCache(caching, drawable,ImageCache.MemoryOrDesk.BOTH);
				}else if (!isCancelled() && mImageCache != null && imageConfig.getInBitmap() != null) {
					mImageCache.addBitmapToCache(caching, drawable,ImageCache.MemoryOrDesk.DESK_CACHE_ONLY);
				}
			}
			this.imageUrl = caching;
			return drawable;
		}

		@Override
		protected BitmapDrawable doInBackground(Object... params) {
			BitmapDrawable drawable;
			// Tasks sharing one inBitmap object lock on it, so only one of them decodes at a time.
			if(imageConfig.getInBitmap() != null)
			{
				synchronized (imageConfig.getInBitmap())
				{
					drawable=doInBackground(String.valueOf(params[0]));
				}
			}else
				drawable=doInBackground(String.valueOf(params[0]));
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable value) {
			if (imageUrl.indexOf("9a0230c5f15f55e91c9dde436ccbe813") != -1)
			{
				LogManager.info("loading banner onPostExecute  9a0230c5f15f55e91c9dde436ccbe813");

			}
			// A cancelled or exit-early result is dropped; an observer is still called, with null.
			if (isCancelled() || mExitTasksEarly) {
			    value = null;
			}
			// Returns the view only if it still points to this task, so a view reused for another
			// URL keeps its newer image.
			final ImageView imageView = getAttachedImageView();
			if (value != null && imageView != null) {
			    // The tag holds the caching key, not the raw URL.
			    imageView.setTag(R.id.view_tag_image_fetcher_url, imageUrl);
			    setImageDrawable(imageView, value,imageConfig.getLoadingBitmap(),setImageAsBackground);

			}
			ImageLoadingObserver imageObserver = getAttachedImageObserver();
			if (imageObserver != null) {
				// Removes the task from activeObserverList before calling back, so the observer
				// can make a new request for the same key.
				updateImageObserver(this, key, String.valueOf(imageUrl),imageObserver, value == null ? null: value);
			}
		}
		
		@Override
        protected void onCancelled(BitmapDrawable value) {
            super.onCancelled(value);
            synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }
        }

		private ImageView getAttachedImageView() {
			if (imageViewReference != null) {
				final ImageView imageView = imageViewReference.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

				if (this == bitmapWorkerTask) {
					return imageView;
				}
			}
			return null;
		}

		private ImageLoadingObserver getAttachedImageObserver() {
			return imageObserverReference;
		}
	}

	/**
	 * When fading, cross-fades over FADE_IN_TIME ms from the current image, or from a
	 * ColorDrawable when there is none, to the new drawable.
	 */
	private void setImageDrawable(ImageView imageView, Drawable drawable, Bitmap loadingImage,boolean setImageAsBackground) {
		Drawable finalDrawable = drawable;
		if (mFadeInBitmap) {
			final TransitionDrawable td = new TransitionDrawable(
					new Drawable[] {imageView.getDrawable() != null? imageView.getDrawable(): new ColorDrawable(android.R.color.transparent),drawable});
			td.startTransition(FADE_IN_TIME);
			finalDrawable = td;
		}
		if (setImageAsBackground) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				imageView.setBackground(finalDrawable);
			else
				imageView.setBackgroundDrawable(finalDrawable);

		} else {
			imageView.setImageDrawable(finalDrawable);
		}
	}

	private void updateImageObserver(BitmapWorkerTask task, Object key, String imageUrl,
			ImageLoadingObserver observer, BitmapDrawable bitmap) {
		activeObserverList.remove(task);
		observer.handleImageLoaded(key, imageUrl, bitmap);
	}

	/**
	 * Clearing the pause wakes every task waiting in doInBackground.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			// Runs the cache operation named by the message code passed to execute.
			switch ((Integer) params[0]) {
			case MESSAGE_CLEAR:
				clearCacheInternal();
				break;
			case MESSAGE_INIT_DISK_CACHE:
				initDiskCacheInternal();
				break;
			case MESSAGE_FLUSH:
				flushCacheInternal();
				break;
			case MESSAGE_CLOSE:
				closeCacheInternal();
				break;
			}
			return null;
		}
	}

	protected void initDiskCacheInternal() {
		if (mImageCache != null) {
			mImageCache.initDiskCache();
		}
	}

	protected void clearCacheInternal() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	protected void flushCacheInternal() {
		if (mImageCache != null) {	
			mImageCache.flush();
		}
	}

	protected void closeCacheInternal() {
		if (mImageCache != null) {		
			mImageCache.close();
			// After closing, the field is null, so later loads skip every cache step.
			mImageCache = null;
		}
	}

	public void clearCache() {
		new CacheAsyncTask().execute(MESSAGE_CLEAR);
	}

	public void flushCache() {
		new CacheAsyncTask().execute(MESSAGE_FLUSH);
	}

	public void closeCache() {
		new CacheAsyncTask().execute(MESSAGE_CLOSE);
	}

	/**
	 * Message codes CacheAsyncTask reads from params[0].
	 */
	private static final int MESSAGE_CLEAR = 0;
	protected static final int MESSAGE_INIT_DISK_CACHE = 1;
	private static final int MESSAGE_FLUSH = 2;
	private static final int MESSAGE_CLOSE = 3;

}
