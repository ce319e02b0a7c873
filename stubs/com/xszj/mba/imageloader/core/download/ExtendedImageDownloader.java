// Stand-in for the app's image loader fork (com.xszj.mba.imageloader): its downloader, handed on to
// Universal Image Loader 1.9.5's BaseImageDownloader (http(s), file, content, assets, drawable).
package com.xszj.mba.imageloader.core.download;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ExtendedImageDownloader extends BaseImageDownloader {

	public ExtendedImageDownloader(Context context) {
		super(context);
	}
}
