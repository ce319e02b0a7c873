// Stand-in for the app's image loader fork (com.xszj.mba.imageloader): its LRU memory cache, handed
// on to Universal Image Loader 1.9.5.
package com.xszj.mba.imageloader.cache.memory.impl;

/**
 * Memory cache of at most sizeLimit bytes that drops the least recently used bitmaps first.
 */
public class LRULimitedMemoryCache extends com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache {

	public LRULimitedMemoryCache(int sizeLimit) {
		super(sizeLimit);
	}
}
