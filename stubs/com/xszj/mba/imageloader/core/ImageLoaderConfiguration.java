// Stand-in for the app's image loader fork (com.xszj.mba.imageloader): the loader's configuration,
// built into Universal Image Loader 1.9.5's ImageLoaderConfiguration.
package com.xszj.mba.imageloader.core;

import android.content.Context;

import com.xszj.mba.imageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.xszj.mba.imageloader.core.assist.QueueProcessingType;
import com.xszj.mba.imageloader.core.download.ExtendedImageDownloader;

public final class ImageLoaderConfiguration {

	final com.nostra13.universalimageloader.core.ImageLoaderConfiguration uil;

	private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration uil) {
		this.uil = uil;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

		public Builder(Context context) {
			builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
		}

		/** Priority of the loading threads (1..10). */
		public Builder threadPriority(int threadPriority) {
			builder.threadPriority(threadPriority);
			return this;
		}

		public Builder memoryCache(LRULimitedMemoryCache memoryCache) {
			builder.memoryCache(memoryCache);
			return this;
		}

		public Builder imageDownloader(ExtendedImageDownloader imageDownloader) {
			builder.imageDownloader(imageDownloader);
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
			builder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(tasksProcessingType.name()));
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(builder.build());
		}
	}
}
