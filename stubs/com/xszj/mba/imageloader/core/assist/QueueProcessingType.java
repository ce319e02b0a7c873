// Stand-in for the app's image loader fork (com.xszj.mba.imageloader): the order of queued loading
// tasks; ImageLoaderConfiguration maps it by name onto Universal Image Loader 1.9.5's.
package com.xszj.mba.imageloader.core.assist;

public enum QueueProcessingType {
	FIFO
}
