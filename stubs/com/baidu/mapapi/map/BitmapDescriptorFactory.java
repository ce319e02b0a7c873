// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): makes icons; the stand-in map draws
// nothing, so the view is not rendered.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor();
	}
}
