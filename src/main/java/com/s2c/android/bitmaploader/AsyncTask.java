package com.s2c.android.bitmaploader;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The platform AsyncTask with a two-thread executor of the loader's own for bitmap tasks.
 */
abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

	static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);
}
