// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker on a BaiduMap, made by addOverlay.
package com.baidu.mapapi.map;

public class Marker {

	private final String title;

	Marker(MarkerOptions options) {
		title = options.title;
	}

	public String getTitle() {
		return title;
	}
}
