// Stand-in for the app's image loader fork (com.xszj.mba.imageloader): its loading callbacks, in the
// fork's shapes (ImageView only, no URI); ImageLoader adapts Universal Image Loader's to them.
package com.xszj.mba.imageloader.core.assist;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadingListener {

	void onLoadingStarted(ImageView imageView);

	void onLoadingFailed(FailReason failReason, ImageView imageView);

	void onLoadingComplete(Bitmap loadedImage, ImageView imageView);

	void onLoadingCancelled(ImageView imageView);
}
