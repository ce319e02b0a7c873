// Stand-in for the app's image loader fork (com.xszj.mba.imageloader): the loader singleton; the
// download, caches, decoding and display are Universal Image Loader 1.9.5's.
package com.xszj.mba.imageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.xszj.mba.imageloader.core.assist.FailReason;
import com.xszj.mba.imageloader.core.assist.ImageLoadingListener;

public class ImageLoader {

	private static final ImageLoader INSTANCE = new ImageLoader();

	private final com.nostra13.universalimageloader.core.ImageLoader uil = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	private ImageLoader() {
	}

	public static ImageLoader getInstance() {
		return INSTANCE;
	}

	/** Must be called once before any image is displayed. */
	public void init(ImageLoaderConfiguration configuration) {
		uil.init(configuration.uil);
	}

	/** Loads uri into imageView with the default options. */
	public void displayImage(String uri, ImageView imageView) {
		uil.displayImage(uri, imageView);
	}

	/** Loads uri into imageView and reports the load to listener (on the main thread). */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, final ImageLoadingListener listener) {
		uil.displayImage(uri, imageView, options.uil, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onLoadingStarted((ImageView) view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				listener.onLoadingFailed(new FailReason(failReason), (ImageView) view);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onLoadingComplete(loadedImage, (ImageView) view);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onLoadingCancelled((ImageView) view);
			}
		});
	}

	/** Empties the disc cache. */
	@SuppressWarnings("deprecation")
	public void clearDiscCache() {
		uil.clearDiscCache();
	}
}
