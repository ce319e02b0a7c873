// Stand-in for the app's image loader fork (com.xszj.mba.imageloader): why a load failed, taken
// from Universal Image Loader 1.9.5's FailReason.
package com.xszj.mba.imageloader.core.assist;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

	public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
		super(reason.getType(), reason.getCause());
	}
}
