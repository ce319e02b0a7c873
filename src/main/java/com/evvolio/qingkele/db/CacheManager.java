/*
 * Lazily created singleton that clears image caches on a new background thread: the xUtils memory
 * cache, then the xUtils cache files, then the ImageLoader disc cache, reporting fixed progress
 * strings after each step to an optional listener.
 */
package com.evvolio.qingkele.db;

import com.xszj.mba.imageloader.core.ImageLoader;

import org.xutils.x;

public class CacheManager {

	private static CacheManager instance = null;

	public static CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	private CacheManager() {

	}

	public void clearAllCache(final ClearCacheListner listenr) {
		// Listener callbacks run on this worker thread, not the UI thread, and onFinish is called
		// whether the steps finish or an exception stops them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					x.image().clearMemCache();
					if (listenr != null) {
						listenr.onProgress("20%");
					}

					x.image().clearCacheFiles();
					if (listenr != null) {
						listenr.onProgress("70%");
					}

					ImageLoader.getInstance().clearDiscCache();
					if (listenr != null) {
						listenr.onProgress("90%");
					}

					if (listenr != null) {
						listenr.onFinish();
					}

				} catch (Exception e) {
					if (listenr != null) {
						listenr.onFinish();
					}
				}
			}
		}).start();
	}

	public interface ClearCacheListner {
		public void onProgress(String progress);

		public void onFinish();
	}

}
