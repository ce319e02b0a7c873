// Stand-in for the app's image loader fork (com.xszj.mba.imageloader): display options, built into
// Universal Image Loader 1.9.5's DisplayImageOptions.
package com.xszj.mba.imageloader.core;

import android.graphics.Bitmap;

public final class DisplayImageOptions {

	final com.nostra13.universalimageloader.core.DisplayImageOptions uil;

	private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions uil) {
		this.uil = uil;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		/** Keeps the loaded bitmap in the memory cache. */
		@SuppressWarnings("deprecation")
		public Builder cacheInMemory() {
			builder.cacheInMemory();
			return this;
		}

		/** Keeps the downloaded image in the disc cache. */
		@SuppressWarnings("deprecation")
		public Builder cacheOnDisc() {
			builder.cacheOnDisc();
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config config) {
			builder.bitmapConfig(config);
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(builder.build());
		}
	}
}
