// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map view; an empty FrameLayout,
// inflatable from XML, holding a BaiduMap. It draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The current zoom level, whole. */
	public int getMapLevel() {
		return (int) map.mapStatus.zoom;
	}

	/** Nothing to pause: the stand-in draws nothing. */
	public void onPause() {
	}

	/** Nothing to resume: the stand-in draws nothing. */
	public void onResume() {
	}

	/** Nothing to release: the stand-in draws nothing. */
	public void onDestroy() {
	}
}
